package be

import android.app.Activity
import android.os.SystemClock
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import fb.MethodInvokerRegistry
import logging.AppLog

/**
 * The native side's way to Flutter: [send] opens a Flutter page through FlutterBoost (a request
 * made before the engine is up waits for it, up to its timeout), and [invoke] calls a method on
 * the Flutter side through the registered method invoker.
 */
class FlutterBridge private constructor() {

    private val pending = ArrayList<Pair<FlutterRequest, Long>>()

    /** The activity on top, which FlutterBoost follows. */
    val activity: Activity
        get() = FlutterBoost.instance().currentActivity() ?: throw IllegalStateException("No activity is running")

    fun send(request: FlutterRequest) {
        val boost = FlutterBoost.instance()
        if (boost.isReady()) {
            boost.open(FlutterBoostRouteOptions(request.url, request.params))
        } else {
            AppLog.debugTagged(TAG, "engine not ready, ${request.url} waits")
            pending.add(request to SystemClock.elapsedRealtime() + request.timeoutSeconds * 1000L)
        }
    }

    /** Sends the waiting requests whose timeout has not passed; called once the engine is up. */
    fun onEngineReady() {
        val now = SystemClock.elapsedRealtime()
        val waiting = pending.toList()
        pending.clear()
        waiting.filter { it.second >= now }.forEach { send(it.first) }
    }

    companion object {
        private const val TAG = "FlutterBridge"

        val instance = FlutterBridge()

        /** Calls [method] on the Flutter side; [success] gets its answer (null when it failed). */
        fun invoke(method: String, arguments: String, success: (Any?) -> Unit) {
            val invoker = MethodInvokerRegistry.invoker()
            if (invoker == null) {
                AppLog.errorTagged(TAG, "no method invoker for $method")
                success(null)
                return
            }
            invoker.invoke(method, arguments, success)
        }
    }
}
