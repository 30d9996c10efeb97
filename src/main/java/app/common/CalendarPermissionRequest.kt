package app.common

import com.blankj.utilcode.util.i_2
import permission.AppSettingsIntent

/**
 * On confirm, requests the calendar permission and reports whether it was granted;
 * on cancel, reports false.
 */
class CalendarPermissionRequest(private val callback: (Boolean) -> Unit) : AppSettingsIntent.Listener {
    override fun onGranted() {
        // Only isAllGranted reaches the callback; the granted and denied lists are ignored.
        i_2.y("CALENDAR")
            .n { isAllGranted, granted, deniedForever, denied ->
                callback(isAllGranted)
            }
            .A()
    }

    override fun onDenied() {
        callback(false)
    }
}
