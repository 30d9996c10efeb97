package scanner

import android.app.Activity
import android.app.AlertDialog
import com.zenbefen.android.comp_scan.R

/** Shows scanned content that no scheme can open, with a retry when the caller gives one. */
object ScanErrorDialog {

    fun show(activity: Activity, content: String, onRetry: (() -> Unit)? = null) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.scan_error_title)
            .setMessage(content)
            .setNegativeButton(R.string.scan_error_close) { dialog, _ -> dialog.dismiss() }
        if (onRetry != null) {
            builder.setCancelable(false)
                .setPositiveButton(R.string.scan_error_retry) { dialog, _ ->
                    dialog.dismiss()
                    onRetry()
                }
        }
        builder.show()
    }
}
