package app.common

import android.app.Activity
import com.blankj.utilcode.util.PermissionUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import logging.AppLog
import permission.AppSettingsIntent
import permission.PermissionSettings

/**
 * Resumes with true when all permissions are granted; when some are denied forever,
 * sends the user to the system settings and resumes with false.
 */
class PermissionResultHandler(
    private val continuation: Continuation<Boolean>,
    private val activity: Activity,
    private val permissions: Array<String>,
) : PermissionUtils.SingleCallback {
    override fun callback(
        allGranted: Boolean,
        granted: List<String>,
        deniedForever: List<String>,
        denied: List<String>,
    ) {
        when {
            // allGranted is checked first, so it wins even when the denied lists are not empty.
            allGranted -> continuation.resume(true)
            deniedForever.isNotEmpty() -> {
                AppLog.info("CommonMethods", "前往系统设置")
                // Settings open for the same permissions that were requested, before resuming with
                // false.
                PermissionSettings.open(AppSettingsIntent.create(activity, permissions))
                PermissionUtils.launchAppDetailsSettings()
                continuation.resume(false)
            }
            // A plain denial also answers false, so the waiting coroutine always resumes.
            else -> continuation.resume(false)
        }
    }
}
