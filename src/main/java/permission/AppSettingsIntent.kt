package permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.zenbefen.yanbian.R

/**
 * The flow around a permission request: a rationale dialog before the system request, and the
 * intent of the app's settings page for permissions that were denied for good.
 */
object AppSettingsIntent {

    /** Hears whether the user went on (granted) or stopped (denied). */
    interface Listener {
        fun onGranted()
        fun onDenied()
    }

    /** The answer of [requestWithRationale]. */
    interface Callback : Listener

    /** The intent of this app's details page in the system settings, where [permissions] are switched on. */
    fun create(activity: Activity, permissions: Array<String>): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))

    /**
     * Explains why [permissions] are needed; when the user agrees they are requested, and
     * [callback] hears onGranted when all are granted. Cancelling or a denial gives onDenied.
     */
    fun requestWithRationale(activity: Activity, permissions: Array<String>, callback: Callback) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.utils_permission_title)
            .setMessage(activity.getString(R.string.utils_permission_rationale, PermissionSettings.describe(activity, permissions)))
            .setPositiveButton(android.R.string.ok) { _, _ -> PermissionRequester.request(activity, permissions, callback) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onDenied() }
            .setCancelable(false)
            .show()
    }
}
