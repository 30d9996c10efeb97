package activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.blankj.utilcode.util.Utils

/**
 * Tracks the app's live activities through the Application's activity lifecycle callbacks, so
 * that code without a screen of its own can reach the current one. [init] registers it.
 */
class AppActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    /** The activity on top; throws when no activity is alive. */
    fun currentActivity(): Activity = top() ?: throw IllegalStateException("No activity is running")

    @Synchronized
    private fun top(): Activity? = activities.lastOrNull()

    @Synchronized
    private fun moveToTop(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    @Synchronized
    private fun remove(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) = moveToTop(activity)

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = remove(activity)

    companion object {
        private val manager = AppActivityManager()
        private var registered = false

        fun instance(): AppActivityManager = manager

        /** The activity on top, or null when none is alive. */
        fun getTopActivity(): Activity? = manager.top()

        /**
         * Starts tracking [app]'s activities; call once from Application.onCreate. It also hands
         * [app] to utilcode's Utils, which the toast, string and preference helpers use.
         */
        @Synchronized
        fun init(app: Application) {
            if (registered) return
            registered = true
            Utils.init(app)
            app.registerActivityLifecycleCallbacks(manager)
        }
    }
}
