// Stands in for BGA QRCode's scan box (cn.bingoogolapple.qrcode.core.ScanBoxView, part of the
// scanner view): here it only shows the tip text over the preview.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/** The box drawn over the camera preview, with the tip text under it. */
class ScanBoxView(context: Context) : TextView(context) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    var tipText: String
        get() = text.toString()
        set(value) {
            text = value
        }
}
