package flutter

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.os.Looper
import cc.TaskDescriptionHolder
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.yanbian.R
import nl.PermissionResultHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import qa.ShareManager
import router.Router

/** The container a Flutter route starts: transition, back, lifecycle, task description, results. */
@RunWith(RobolectricTestRunner::class)
class FlutterContainerTest {

    private val events = ArrayList<String>()
    /**
     * true means the listener swallows the back press; false leaves the press to the page.
     */
    private var consumeBack = true

    private val listener = object : HogeFlutterActivity.LifecycleListener() {
        override fun onActivityCreate() { events += "create" }
        override fun onActivityResume() { events += "resume" }
        override fun onActivityPause() { events += "pause" }
        override fun onActivityStop() { events += "stop" }
        override fun onActivityDestroy() { events += "destroy" }
        // Records every back press it sees, whether consumed or not.
        override fun handleBackPressed(): Boolean = consumeBack.also { events += "back" }
    }

    @Test
    fun containerFromRoute() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // pageTransition present selects the bottom-sliding close animation that is checked below.
        assertTrue(Router.openWithParams("hmas://news/f_news", host, mapOf("pageTransition" to "present")))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The page is built from the intent the router started, but set up only after the listener
        // is attached, so create and resume are seen.
        val controller = Robolectric.buildActivity(HogeFlutterActivity::class.java, intent)
        val page = controller.get()
        page.setLifecycleListener(listener)
        controller.setup()
        assertEquals(listOf("create", "resume"), events)

        // Back: the listener consumes it first; when it declines, the page closes with the
        // route's closing animation.
        page.onBackPressed()
        assertFalse(page.isFinishing)
        consumeBack = false
        page.onBackPressed()
        assertTrue(page.isFinishing)
        page.finish() // Robolectric's back finishes past the override
        assertEquals(R.anim.hmas_slide_out_bottom, shadowOf(page).pendingTransitionExitAnimationResourceId)

        // The gray task description wins over the caller's.
        TaskDescriptionHolder.applyGray(page.window.decorView)
        page.setTaskDescription(ActivityManager.TaskDescription("page", null, Color.RED))
        // Reads the activity's stored description through reflection: after applyGray, the red
        // passed in has been replaced by gray.
        val description = ReflectionHelpers.getField<ActivityManager.TaskDescription>(page, "mTaskDescription")
        assertEquals(Color.GRAY, description.primaryColor)

        // A share opened from the page hears the share screen's answer.
        var shared: Boolean? = null
        ShareManager.share(page, ShareModel().apply { title = "t"; shareUrl = "https://a.b" }) { shared = it }
        val share = shadowOf(page).nextStartedActivityForResult
        // Delivers RESULT_OK for the share screen's request, and the share callback hears true.
        shadowOf(page).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertEquals(true, shared)

        // Permission results go to the request waiting for that code, once.
        val granted = ArrayList<Int>()
        // Keeps results only for this page. The code-7 handler fires on the first result only, so
        // the second, denied result (-1) is dropped.
        PermissionResultHandler.register(7) { _, results, activity -> if (activity === page) granted += results.toList() }
        page.onRequestPermissionsResult(7, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        page.onRequestPermissionsResult(7, arrayOf("android.permission.CAMERA"), intArrayOf(-1))
        assertEquals(listOf(0), granted)

        controller.pause().stop().destroy()
        // Idling lets queued destroy work run before the events are compared.
        shadowOf(Looper.getMainLooper()).idle()
        // The two back entries come from both presses, including the one the listener declined.
        assertEquals(listOf("create", "resume", "back", "back", "pause", "stop", "destroy"), events)
    }
}
