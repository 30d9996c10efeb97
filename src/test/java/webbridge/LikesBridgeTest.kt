/*
 * Tests that each likes and collect call is forwarded to the Flutter "hmas_channel" and that the
 * Flutter result is returned to the page.
 */
package webbridge

import com.idlefish.flutterboost.FlutterBoost
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Likes/collect family via the Flutter side. */
@RunWith(RobolectricTestRunner::class)
class LikesBridgeTest {
    @Test
    fun likesAndCollect() {
        val page = Page()
        val dart = FlutterBoost.instance().engine!!.dartExecutor
        // The echo handler returns "method<arguments>", so each answer shows the method and
        // arguments received.
        dart.setDartMethodHandler("hmas_channel") { call, result -> result.success("${call.method}<${call.arguments}>") }
        for (method in listOf("hmasLikes", "hmasCancelLikes", "hmasCollect", "hmasCancelCollect")) {
            assertEquals("$method<{\"id\":\"7\"}>", page.ask(method, "{\"id\":\"7\"}"))
        }
        // The Flutter side fails: the page hears "null".
        dart.setDartMethodHandler("hmas_channel") { _, result -> result.error("x", null, null) }
        // A Flutter error is answered as the string "null".
        assertEquals("null", page.ask("hmasLikes", "{\"id\":\"7\"}"))
    }
}
