/*
 * Looks up the scan page's views once, when the binding is made from the inflated root, and
 * requireViewById throws if any of these ids is missing from the layout.
 */
package databinding

import android.view.View
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.zenbefen.android.comp_scan.R

/** Binding of capture_scan_layout: the scanner view and the page's buttons. */
class CaptureScanLayoutBinding(root: View) : ViewDataBinding(root) {
    /**
     * Typed as QRCodeView rather than View, so callers reach the scanner's own methods without a
     * cast.
     */
    val zxingview: QRCodeView = ViewCompat.requireViewById(root, R.id.zxingview)
    val backButton: View = ViewCompat.requireViewById(root, R.id.back_button)
    val albumButton: View = ViewCompat.requireViewById(root, R.id.album_button)
    val recordsButton: View = ViewCompat.requireViewById(root, R.id.records_button)
}
