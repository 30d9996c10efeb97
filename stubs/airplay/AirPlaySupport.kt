// Stand-in for the TV casting (AirPlay/DLNA) SDK: the TV is a device, simulated here by AirPlayHelper.

package airplay

import android.content.Context

/**
 * Entry of the casting SDK: creates helpers and tells whether casting is available, which is while
 * at least one helper is searching the network (started and not stopped).
 */
object AirPlaySupport {
    private val running = mutableSetOf<AirPlayHelper>()

    fun create(context: Context, debug: Boolean): AirPlayHelper =
        AirPlayHelper(context.applicationContext, debug)

    fun isSupported(): Boolean = synchronized(running) { running.isNotEmpty() }

    internal fun onStarted(helper: AirPlayHelper) {
        synchronized(running) { running.add(helper) }
    }

    internal fun onStopped(helper: AirPlayHelper) {
        synchronized(running) { running.remove(helper) }
    }
}
