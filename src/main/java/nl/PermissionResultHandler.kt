package nl

import android.app.Activity
import logging.AppLog

/**
 * Hands the permission results that a Flutter container receives to the request waiting for
 * them, found by its request code. A request registers with [register] before it asks.
 */
object PermissionResultHandler {

    fun interface Listener {
        fun onResult(permissions: Array<out String>, grantResults: IntArray, activity: Activity)
    }

    private val listeners = HashMap<Int, Listener>()

    fun register(requestCode: Int, listener: Listener) {
        listeners[requestCode] = listener
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        activity: Activity,
    ) {
        val listener = listeners.remove(requestCode)
        if (listener == null) {
            AppLog.debugTagged("PermissionResultHandler", "no request waits for code $requestCode")
            return
        }
        listener.onResult(permissions, grantResults, activity)
    }
}
