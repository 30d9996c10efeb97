package permission

import android.app.Activity
import android.app.AlertDialog
import com.zenbefen.yanbian.R

/**
 * Tells the user which permissions a feature needs before they are asked for; the listener
 * hears whether the user goes on or cancels.
 */
object PermissionDialog {
    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    fun show(activity: Activity, permissions: Array<String>, listener: Listener) {
        val names = PermissionSettings.describe(activity, permissions)
        AlertDialog.Builder(activity)
            .setTitle(R.string.webview_permission_title)
            .setMessage(activity.getString(R.string.webview_permission_message, names))
            .setPositiveButton(R.string.webview_permission_confirm) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.webview_permission_cancel) { _, _ -> listener.onCancel() }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }
}
