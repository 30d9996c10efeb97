/*
 * Tests the media and device bridge calls on one page. getHMASMarkInfo places an overlay for the
 * marked image at its position; a second mark with the same name moves that view instead of adding
 * one. scanQRCode starts the capture activity and answers the page once the held callback gets a
 * result. makeCall starts a tel: intent. requestApi sends params as a query to a MockWebServer and
 * returns the body, or an empty string on a server error.
 */
package webbridge

import android.view.View
import app.common.ScanCallbackHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Media/device family: marked views, scan, call, requestApi. */
@RunWith(RobolectricTestRunner::class)
class DeviceBridgeTest {
    @Test
    fun device() {
        val page = Page("{\"pic\":{\"url\":\"http://localhost/a.png\"}}")
        fun mark(left: Int) = page.call("getHMASMarkInfo",
            "[{\"type\":\"image\",\"name\":\"pic\",\"position\":{\"left\":$left,\"top\":20,\"width\":100,\"height\":50}}]")
        mark(10)
        val overlay = page.view.findViewWithTag<View>("hmasRender:pic")
        // The position's left becomes translationX, and its width becomes the layout width.
        assertEquals(10f, overlay.translationX)
        assertEquals(100, overlay.layoutParams.width)
        mark(30) // the same view moves
        assertSame(overlay, page.view.findViewWithTag<View>("hmasRender:pic"))
        assertEquals(30f, overlay.translationX)

        val scan = page.call("scanQRCode", "")
        // Only the class name after the last dot is compared, so the package of the capture
        // activity does not matter.
        assertEquals("HogeCaptureActivity", shadowOf(page.activity).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        // Passing a result to the held scan callback is what produces the page's answer.
        ScanCallbackHolder.getCallback()!!("hello")
        page.idle()
        assertEquals("{\"scanSuccess\":\"1\",\"resultStr\":\"hello\"}", page.answer(scan))
        // The callback is cleared once used, so a later result cannot answer the same scan again.
        assertNull(ScanCallbackHolder.getCallback())

        page.call("makeCall", "{\"tel\":\"110\"}")
        assertEquals("tel:110", shadowOf(page.activity).nextStartedActivity.dataString)

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("pong"))
            // Responses are served in queue order: the first call gets "pong", the second gets a
            // 500.
            server.enqueue(MockResponse().setResponseCode(500))
            val api = "{\"url\":\"${server.url("/api")}\",\"params\":{\"a\":1}}"
            assertEquals("pong", page.ask("requestApi", api))
            assertEquals("1", server.takeRequest().requestUrl!!.queryParameter("a"))
            // A 500 answers the page with an empty string.
            assertEquals("", page.ask("requestApi", api))
        }
    }
}
