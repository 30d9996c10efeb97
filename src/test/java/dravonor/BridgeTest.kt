/*
 * Calls the app's expand methods through HooSDK.callExpandMethod and checks what each one answers
 * and what it starts. The cases are info lookups, per-user subscription state, and actions that
 * reach Flutter, the dialer, the launcher, the login and share pages, location and the
 * mini-program. Answers are collected in one shared list. answer() clears that list, makes a call
 * and demands exactly one answer by the time the call returns. Tests run in name order, so
 * actionsReachTheirTargets comes first.
 */
package dravonor

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.common.CommonMethods
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.hoosdk.framework.HooSDK
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.SpUtils

/** A mini-program calls the app's expand methods by name through the host. */
// The activity tracker follows the first Application of the JVM only: the test that needs it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * Synchronized because some answers, such as the location and the copied-link share, arrive
     * from other threads.
     */
    private val answers = java.util.Collections.synchronizedList(mutableListOf<String>())

    private fun call(name: String, args: String = "{}") = HooSDK.getInstance().callExpandMethod(name, args) { answers += it }

    private fun answer(name: String, args: String = "{}"): String {
        answers.clear()
        call(name, args)
        // single() fails if the call answered nothing before returning, or answered more than
        // once.
        return answers.single()
    }

    @Test
    fun infoMethodsAnswer() {
        SpUtils.putString("flutter.hmas_userInfo", "{\"id\":\"5\",\"member_mobile\":\"138\"}")
        SpUtils.putString("flutter.hmas_token", "tok")
        assertTrue(answer("getAppSystemInfo").contains("\"appid\":\"yanbian\""))
        // getRequestHeader answers with the same JSON that getFrameworkInfoJson builds.
        assertEquals(CommonMethods.getFrameworkInfoJson(), answer("getRequestHeader"))
        assertEquals("138", answer("getMobile"))
        assertTrue(answer("getUserInfo").contains("\"userTokenKey\":\"tok\""))
        // Only string names are looked up: "title" gets its font path, and the number 3 adds no
        // key.
        val fonts = answer("getFontPath", "{\"names\":[\"title\",3]}")
        assertEquals("{\"title\":\"${CommonMethods.getFontFilePath(CommonMethods.getFontValue("title"))}\"}", fonts)
        // Missing keys and unknown names.
        assertEquals("{}", answer("getFontPath"))
        SpUtils.putString("flutter.hmas_userInfo", "")
        assertEquals("", answer("getMobile"))
        // With empty user info and needlogin "0", getUserInfo answers an empty object instead of
        // sending the user to login.
        assertEquals("{}", answer("getUserInfo", "{\"needlogin\":\"0\"}"))
        answers.clear()
        // An unknown name, and navigateTo without a uri, answer nothing.
        call("noSuchMethod")
        call("navigateTo")
        assertEquals(emptyList<String>(), answers)
    }

    @Test
    fun subscriptionsAreKeptPerTokenTail() {
        SpUtils.putString("flutter.hmas_token", "user-a-0123456789")
        val set = "{\"methodName\":\"setSubscribe\",\"arguments\":{\"subscribeID\":\"s1\",\"isSubscribed\":\"1\"}}"
        val get = "{\"methodName\":\"getIsSubscribed\",\"arguments\":{\"subscribeID\":\"s1\"}}"
        // setSubscribe answers empty; the state is then read back per subscribeID.
        assertEquals("", answer("hmasStateManage", set))
        assertEquals("{\"isSubscribed\":\"1\"}", answer("hmasStateManage", get))
        assertEquals("[\"s1\"]", answer("hmasStateManage", "{\"methodName\":\"getIsSubscribedArray\"}"))
        // Only the token's last ten characters name the user.
        SpUtils.putString("flutter.hmas_token", "user-b-0123456789")
        // user-a-0123456789 and user-b-0123456789 share the tail 0123456789. After reloading
        // storage, user b therefore still sees s1 as subscribed, while user-c-9999999999 has
        // another tail and sees 0.
        assertEquals("", answer("hmasStateManage", "{\"methodName\":\"reloadAllStorage\"}"))
        assertEquals("{\"isSubscribed\":\"1\"}", answer("hmasStateManage", get))
        SpUtils.putString("flutter.hmas_token", "user-c-9999999999")
        assertEquals("{\"isSubscribed\":\"0\"}", answer("hmasStateManage", get))
        // A getIsSubscribed without a subscribeID also answers 0.
        assertEquals("{\"isSubscribed\":\"0\"}", answer("hmasStateManage", "{\"methodName\":\"getIsSubscribed\"}"))
    }

    @Test
    fun actionsReachTheirTargets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val flutterCalls = mutableListOf<String>()
        // Registers a Dart-side handler on the Flutter channel that records each forwarded call
        // and answers true.
        FlutterBoost.instance().engine!!.dartExecutor.setDartMethodHandler(FlutterChannel.CHANNEL_NAME, MethodChannel.MethodCallHandler { c, r ->
            flutterCalls += "${c.method} ${c.arguments}"
            r.success(true)
        })
        for (name in listOf("hmasLikes", "hmasCancelLikes", "hmasCollect", "hmasCancelCollect", "updateUserInfo")) {
            // Each of the five actions forwards its arguments to Flutter and passes Flutter's true
            // back as the string "true".
            assertEquals("true", answer(name, "{\"id\":\"9\"}"))
        }
        assertEquals("hmasLikes {\"id\":\"9\"}", flutterCalls.first())
        assertEquals(5, flutterCalls.size)

        call("hmasMakeCall", "{\"tel\":\"123\"}")
        val dial = shadowOf(activity).nextStartedActivity
        // hmasMakeCall opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL to "tel:123", dial.action to dial.dataString)

        // navigateTo with uri popRoot starts the app's launch activity.
        call("navigateTo", "{\"uri\":\"popRoot\"}")
        assertEquals(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!.component,
            shadowOf(activity).nextStartedActivity.component)

        answers.clear()
        SpUtils.putString("flutter.hmas_userInfo", "")
        // With no user info, getUserInfo with needlogin 1 and goLogin each open the login page and
        // answer nothing. Idling the main looper lets both page openings run before they are
        // counted.
        call("getUserInfo", "{\"needlogin\":1}")
        call("goLogin")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), answers)
        assertEquals(2, FlutterBoost.instance().openedPages.count { it.contains("f_buildin_login") })

        call("navigationToShare", "{\"shareTitle\":\"T\"}")
        // navigationToShare opens the share page instead of answering.
        assertTrue(FlutterBoost.instance().openedPages.last().contains("f_hmas_share"))
        // Answers that come from other threads: the copied link's share and the location.
        call("requestShareTo", "{\"shareType\":\"copyLink\",\"shareLink\":\"http://x\"}")
        val locations = activity.getSystemService(LocationManager::class.java)
        shadowOf(locations).simulateLocation(Location("gps").apply { latitude = 42.9; longitude = 129.5 })
        call("getAppLocationInfoCallback")
        val end = System.currentTimeMillis() + 20000
        // Idles the main looper until both answers are in, for at most 20 seconds.
        while (answers.size < 2 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        // The two answers arrive in no fixed order. Sorting puts "Shared" before the location
        // JSON, since S sorts before {.
        val (shared, location) = answers.sorted()
        assertEquals("Shared", shared)
        assertTrue(location, location.startsWith("{\"longitude\":129.5,\"latitude\":42.9"))

        HooSDK.getInstance().open("mini-1")
        call("exitUniApp")
        // exitUniApp closes the mini-program opened just above, leaving no running app id.
        assertEquals(null, HooSDK.getInstance().runningAppId)
    }
}
