package app.common

import com.blankj.utilcode.util.PermissionUtils
import permission.AppSettingsIntent

/**
 * On confirm, requests the calendar permission and reports whether it was granted;
 * on cancel, reports false.
 */
class CalendarPermissionRequest(private val callback: (Boolean) -> Unit) : AppSettingsIntent.Listener {
    override fun onGranted() {
        // Only isAllGranted reaches the callback; the granted and denied lists are ignored.
        PermissionUtils.permission("CALENDAR")
            .callback { isAllGranted, granted, deniedForever, denied ->
                callback(isAllGranted)
            }
            .request()
    }

    override fun onDenied() {
        callback(false)
    }
}
