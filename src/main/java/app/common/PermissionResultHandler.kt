package app.common

import android.app.Activity
import com.blankj.utilcode.util.i_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import logging.AppLog
import permission.AppSettingsIntent
import tools.PermissionSettings

/**
 * Resumes with true when all permissions are granted; when some are denied forever,
 * sends the user to the system settings and resumes with false.
 */
class PermissionResultHandler(
    private val continuation: Continuation<Boolean>,
    private val activity: Activity,
    private val permissions: Array<String>,
) : i_2.g_2 {
    override fun a(
        allGranted: Boolean,
        granted: MutableList<String>,
        deniedForever: MutableList<String>,
        denied: MutableList<String>,
    ) {
        when {
            // allGranted is checked first, so it wins even when the denied lists are not empty.
            allGranted -> continuation.resume(true)
            deniedForever.isNotEmpty() -> {
                AppLog.logger.info("CommonMethods", "前往系统设置")
                // Settings open for the same permissions that were requested, before resuming with
                // false.
                PermissionSettings.open(AppSettingsIntent.create(activity, permissions))
                i_2.w()
                continuation.resume(false)
            }
        }
    }
}
