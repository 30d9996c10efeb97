/*
 * Tests the info and user bridge calls. The web view's user agent must end with the app's marker.
 * getSystemInfo's deviceInfo and getRequestHeader must both equal the framework config.
 * getHMASUserInfo with needlogin holds its answer until the login status turns true, then returns
 * the stored user info with the token added. realNameAction's token shows up in later user info.
 */
package webbridge

import com.zenbefen.android.lib_architecture.framework.AppFramework
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.SpUtils

/** Info/user family, user agent. */
@RunWith(RobolectricTestRunner::class)
class InfoBridgeTest {
    @Test
    fun infoAndUser() {
        val page = Page()
        val ua = page.view.getIWebView().settings.userAgentString
        assertTrue(ua, ua.endsWith(" m2oSmartCity_zenbefen LINGXI_yanbian_1.0.0_1"))
        val framework = JSONObject(AppFramework.getConfigs()["framework"]!!)
        val device = JSONObject(page.ask("getSystemInfo", "")!!.toString()).getJSONObject("deviceInfo")
        // Comparing toString of both JSON objects also checks their key order.
        assertEquals(framework.toString(), device.toString())
        assertEquals(framework.toString(), JSONObject(page.ask("getRequestHeader", "").toString()).toString())

        // needlogin: answers once logged in
        val waiting = page.call("getHMASUserInfo", "{\"needlogin\":\"1\"}")
        // No answer is sent while logged out; the callback waits for login.
        assertNull(page.answer(waiting))
        SpUtils.putString("flutter.hmas_token", "t1")
        SpUtils.putString("flutter.hmas_userInfo", "{\"name\":\"Li\"}")
        // Setting the login status is what releases the waiting answer; the token and user info
        // must be stored before it.
        AppFramework.getLoginStatus().value = true
        page.idle()
        val user = JSONObject(page.answer(waiting).toString()).getJSONObject("userInfo")
        assertEquals("Li", user.getString("name"))
        // The stored token is returned under Member-User-Authorization.
        assertEquals("t1", user.getString("Member-User-Authorization"))
        assertEquals(user.toString(), JSONObject(page.ask("getUserInfo", "").toString()).getJSONObject("userInfo").toString())

        // realNameAction stores the token
        page.call("realNameAction", "{\"token\":\"rn\"}")
        assertEquals("rn", JSONObject(page.ask("getHMASUserInfo", "{}").toString()).getJSONObject("userInfo").getString("dh_access_token"))

        // Unknown font names give an empty object, not an error.
        assertEquals("{}", page.ask("getFontPath", "{\"names\":[\"nope\"]}"))
    }
}
