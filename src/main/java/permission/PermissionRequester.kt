package permission

import android.content.Context
import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.yanbian.R

/**
 * Requests permissions and reports the outcome to an [AuthResultListener]; also words the tip
 * shown when permissions were denied.
 */
object PermissionRequester {

    /** isForbidNotTip is true when the system will no longer ask (denied for good). */
    interface AuthResultListener {
        fun onAuthAllOk(isForbidNotTip: Boolean)
        fun onAuthRetry(isForbidNotTip: Boolean)
        fun onAuthCancel(isForbidNotTip: Boolean)
    }

    /**
     * Requests [permissions]: all granted gives onAuthAllOk, a denial that may be asked again
     * onAuthRetry, and a denial for good onAuthCancel.
     */
    fun request(context: Context, permissions: Array<String>, listener: AuthResultListener) {
        if (PermissionSettings.hasPermissions(context, permissions)) {
            listener.onAuthAllOk(false)
            return
        }
        PermissionUtils.permission(*permissions)
            .callback { isAllGranted, _, deniedForever, _ ->
                when {
                    isAllGranted -> listener.onAuthAllOk(false)
                    deniedForever.isNotEmpty() -> listener.onAuthCancel(true)
                    else -> listener.onAuthRetry(false)
                }
            }
            .request()
    }

    /** Like [request] for an [AppSettingsIntent.Listener]: onGranted when all are granted, else onDenied. */
    fun request(context: Context, permissions: Array<String>, listener: AppSettingsIntent.Listener) =
        request(context, permissions, object : AuthResultListener {
            override fun onAuthAllOk(isForbidNotTip: Boolean) = listener.onGranted()
            override fun onAuthRetry(isForbidNotTip: Boolean) = listener.onDenied()
            override fun onAuthCancel(isForbidNotTip: Boolean) = listener.onDenied()
        })

    /** The tip that [permissions] were denied and must be switched on in the settings. */
    fun getDeniedTip(context: Context, permissions: Array<String>): String =
        context.getString(R.string.utils_permission_denied_tip, PermissionSettings.describe(context, permissions))
}
