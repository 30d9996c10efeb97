// Stand-in for the TV casting (AirPlay/DLNA) SDK: the TV is a device, simulated here by AirPlayHelper.

package airplay

import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * One casting session with the simulated TV. start() searches (the TV answers at once), play(url)
 * hands the URL to the TV, which reports its state with the DLNA state-change broadcast
 * (state 1 = playing on the TV) that the player listens to; release() ends the cast.
 */
class AirPlayHelper internal constructor(private val context: Context, private val debug: Boolean) {
    var started = false
        private set

    /** URL the TV is playing, null when nothing is cast. */
    private var castingUrl: String? = null

    fun start() {
        started = true
        AirPlaySupport.onStarted(this)
        log("search started")
    }

    fun stop() {
        release()
        started = false
        AirPlaySupport.onStopped(this)
        log("search stopped")
    }

    fun play(url: String) {
        if (!started || url.isEmpty()) return
        castingUrl = url
        log("casting $url")
        sendState(1)
    }

    fun release() {
        if (castingUrl == null) return
        castingUrl = null
        log("cast ended")
        sendState(0)
    }

    private fun sendState(state: Int) {
        context.sendBroadcast(Intent(ACTION_STATE_CHANGE).setPackage(context.packageName).putExtra("state", state))
    }

    private fun log(message: String) {
        if (debug) Log.d("AirPlayHelper", message)
    }

    companion object {
        /** The DLNA state broadcast BaseVideoPlayer registers for. */
        const val ACTION_STATE_CHANGE = "android.hoge.dlna.state.change"
    }
}
