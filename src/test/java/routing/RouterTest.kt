/*
 * Starts the real HomeActivity from the launcher intent and drives each kind of route through the
 * CommonMethods helpers and Router.open/openWithParams. Each started Intent is read from
 * Robolectric's queue of started activities. Flutter routes are checked through the "url" extra
 * and the "url_param" map. Local pages are checked through the component and plain extras, and
 * other schemes through ACTION_VIEW. "popRoot" must bring HomeActivity back with CLEAR_TOP. Each
 * route's intent must be taken before the next route runs, because started() pops the oldest
 * entry.
 */
package routing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.common.CommonMethods
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import router.Router

/** Route strings from CommonMethods and Router.open reach their pages through the interceptors. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {

    /**
     * A getter, so each use takes the shadow of the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Removes and returns the oldest started Intent, or null. The !! at call sites then fails the
     * test if a route started nothing.
     */
    private fun started(): Intent? = app.nextStartedActivity

    /**
     * url_param holds the page parameters as a serializable map; the cast to String keys is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun urlParam(intent: Intent) = intent.getSerializableExtra("url_param") as Map<String, Any>

    @Test
    fun routesReachTheirPages() {
        // Building home from the launcher intent makes it the page that popRoot is expected to
        // bring back at the end.
        val launch = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }
        val home: Activity = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        // Discards whatever HomeActivity's own startup launched, so started() only sees what the
        // routes start.
        app.clearNextStartedActivities()

        // Flutter page: the login route opens its container with the sign, nested and flat parameters.
        CommonMethods.openLoginPage(mapOf("from" to "news"))
        var intent = started()!!
        assertEquals(HogeFlutterActivity::class.java.name, intent.component!!.className)
        assertEquals("f_buildin_login", intent.getStringExtra("url"))
        var param = urlParam(intent)
        assertEquals("builtin", param["hmas_page_sign"])
        assertEquals("present", param["pageTransition"])
        assertEquals("news", (param["hmas_page_custom_parameter"] as Map<*, *>)["from"])
        // FlutterBoost's list of opened pages ends with the login page name too.
        assertEquals("f_buildin_login", FlutterBoost.instance().openedPages.last())

        // Comment page: transparent container, the query wins over the caller's value.
        CommonMethods.openCommentPage(home, mutableMapOf("id" to "1"))
        intent = started()!!
        assertEquals(HogeFlutterTransparentActivity::class.java.name, intent.component!!.className)
        assertEquals("none", urlParam(intent)["pageTransition"])
        // The query's id=9 replaces the caller's id=1 and arrives as the string "9".
        assertTrue(Router.openWithParams("hmas://comment/f_hmas_comment?id=9", home, mapOf("id" to "1")))
        assertEquals("9", urlParam(started()!!)["id"])

        // Local page: its ARouter activity opens with the parameters as extras.
        assertTrue(Router.openWithParams("hmas://scan/records?from=route", home, mapOf("n" to 2)))
        intent = started()!!
        assertEquals(HogeScanRecordsActivity::class.java.name, intent.component!!.className)
        assertEquals("route", intent.getStringExtra("from"))
        // A query value arrives as a String extra, while the caller's Int 2 stays an Int extra.
        assertEquals(2, intent.getIntExtra("n", 0))

        // Default: a plain sign becomes hmas://<sign>/<pageName> with push and the origin route.
        AppFramework.updateConfig("news", "{\"pageName\":\"f_news\"}")
        // Example: "news?id=3" gives id "3", pageTransition push, and originRoute holding the
        // whole string.
        assertTrue(Router.open("news?id=3", home))
        param = urlParam(started()!!)
        assertEquals("push", param["pageTransition"])
        assertEquals("news?id=3", param["originRoute"])
        assertEquals("3", param["id"])
        // A caller-supplied pageTransition overrides the default push.
        assertTrue(Router.openWithParams("news", home, mapOf("pageTransition" to "none")))
        assertEquals("none", urlParam(started()!!)["pageTransition"])

        // Other scheme: ACTION_VIEW from the current activity.
        assertTrue(Router.open("weixin://dl/scan", home))
        intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("weixin://dl/scan"), intent.data)

        // popRoot brings the launcher page back on top.
        assertTrue(Router.open("popRoot", home))
        intent = started()!!
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        // CLEAR_TOP is tested as a bit, so other flags may be set alongside it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
