/*
 * Exercises the Flutter method channel in both directions on the FlutterBoost engine. Calls played
 * from the Dart side reach the native handlers, and native CommonMethods calls reach a Dart
 * handler registered in the test. fromFlutter turns a channel reply into one value, so error, null
 * and not-implemented outcomes can be compared as plain values. Config changes made through the
 * channel are read back through CommonMethods and AppFramework.
 */
package flutter

import app.common.CommonMethods
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The channel FlutterInitializer and FlutterBoostInitializer set up, both ways. */
@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {

    /**
     * A getter, so every use reads the engine that FlutterBoost holds at that moment.
     */
    private val dart get() = FlutterBoost.instance().engine!!.dartExecutor

    /** Plays a call from the Flutter side and returns its answer ("notImplemented" when none). */
    private fun fromFlutter(method: String, args: Any?): Any? {
        // Stays "none" only if no reply arrives before invokeFromDart returns; each reply kind
        // overwrites it.
        var answer: Any? = "none"
        dart.invokeFromDart(FlutterChannel.CHANNEL_NAME, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            // Errors collapse to their code, so "error argument" below means the error code
            // argument.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    @Test
    fun flutterCallsReachNativeCode() {
        // The argument may be a map with sign and keyPath, or a JSON string; keyPath walks the
        // config by slash-separated keys.
        assertEquals("{\"result\":\"yanbian\"}", fromFlutter("hmasGetAppConfig", mapOf("sign" to "main.json", "keyPath" to "basicInfo/appId")))
        assertEquals("{\"result\":\"zh_CN\"}", fromFlutter("hmasGetAppConfig", "{\"keyPath\":\"multilingual/defaultLanguageSign\"}"))
        // The second handler (ConfigCenter's) takes what the first leaves.
        assertNull(fromFlutter("hmasUpdateConfig", mapOf("sign" to "news", "config" to "{\"pageName\":\"f_news\"}")))
        assertEquals("f_news", CommonMethods.getPageName("news"))
        // Without config, the handler replies with the error code argument.
        assertEquals("error argument", fromFlutter("hmasUpdateConfig", mapOf("sign" to "news")))
        assertEquals("notImplemented", fromFlutter("hmasNoSuchCall", null))
        assertEquals("{\"pageName\":\"f_news\"}", AppFramework.getConfigs()["news"])
    }

    @Test
    fun nativeInvokesReachFlutter() {
        val calls = ArrayList<String>()
        dart.setDartMethodHandler(FlutterChannel.CHANNEL_NAME) { call, result ->
            calls += "${call.method} ${call.arguments}"
            // Only hmasCancelLikes fails, which shows that an error reply reaches the native
            // callback as null (the fourth answer).
            if (call.method == "hmasCancelLikes") result.error("500", "offline", null) else result.success("ok")
        }
        val answers = ArrayList<Any?>()
        CommonMethods.likes("{\"id\":1}") { answers += it }
        CommonMethods.collect("{\"id\":2}") { answers += it }
        CommonMethods.cancelCollect("{\"id\":3}") { answers += it }
        CommonMethods.cancelLikes("{\"id\":4}") { answers += it }
        CommonMethods.updateUserInfo("{\"name\":\"a\"}") { answers += it }
        CommonMethods.audioActionReport("{\"play\":1}") { answers += it }
        CommonMethods.browserHistory("https://a.b/c?id=9", "1", "m", mapOf("k" to "v"))
        assertEquals(listOf("ok", "ok", "ok", null, "ok", "ok"), answers)
        assertEquals(
            listOf(
                "hmasLikes {\"id\":1}", "hmasCollect {\"id\":2}", "hmasCancelCollect {\"id\":3}",
                "hmasCancelLikes {\"id\":4}", "updateUserInfo {\"name\":\"a\"}", "audioActionReport {\"play\":1}",
                "browserHistory {\"id\":\"9\",\"outlink\":\"https://a.b/c?id\\u003d9\",\"module_id\":\"m\",\"k\":\"v\"}",
            ),
            calls,
        )
        // Without a Flutter side to answer, the callback still hears null.
        dart.setDartMethodHandler(FlutterChannel.CHANNEL_NAME, null)
        CommonMethods.likes("{}") { answers += it ?: "null" }
        assertEquals("null", answers.last())
    }
}
