package boost

import android.content.Context
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostActivity

/**
 * The player's access to the FlutterBoost host: the application context of the activity it shows
 * and a router that pops the top Flutter page.
 */
class FlutterBoostHolder private constructor() {

    /** Application context, taken from the host's current activity. */
    val appContext: Context
        get() = FlutterBoost.instance().currentActivity()?.applicationContext
            ?: throw IllegalStateException("FlutterBoost has no activity")

    val router = Router()

    /** Pops Flutter pages; each page is one container activity. */
    class Router {
        /** Closes the top Flutter container; returns false when the top activity is not one. */
        fun popRoute(): Boolean {
            val activity = FlutterBoost.instance().currentActivity()
            if (activity !is FlutterBoostActivity) return false
            activity.finish()
            return true
        }
    }

    companion object {
        private val holder = FlutterBoostHolder()

        fun instance(): FlutterBoostHolder = holder
    }
}
