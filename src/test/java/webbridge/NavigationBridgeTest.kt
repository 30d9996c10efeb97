/*
 * Tests the navigation bridge calls. Opened Flutter pages are read from FlutterBoost's list, with
 * the query stripped. linkTo prefers outlink over innerLink, answers an error without either, and
 * opens nothing for arguments that are not JSON. Other calls open the comment and photo pages.
 * hideTopView posts a Bundle on the EventBus, keyed by the web view's hash code. goRoot restarts
 * the same activity, and goAbort finishes it.
 */
package webbridge

import android.os.Bundle
import com.idlefish.flutterboost.FlutterBoost
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zb.EventBus

/** Navigation family; bad arguments. */
@RunWith(RobolectricTestRunner::class)
class NavigationBridgeTest {
    /**
     * The list is shared by all pages, so checks use the last entry or the size.
     */
    private val pages = FlutterBoost.instance().openedPages
    /**
     * Takes the last opened page name without its query; for example, "f_in?id=3" gives "f_in",
     * and an empty list gives "".
     */
    private fun opened() = pages.lastOrNull().orEmpty().substringBefore("?")

    @Test
    fun navigation() {
        val page = Page()
        assertEquals("true", page.ask("goLogin", ""))
        assertEquals(pages.toString(), "f_buildin_login", opened())
        // outlink wins, else innerLink, else the error text
        assertEquals("true", page.ask("linkTo", "{\"outlink\":\"hmas://news/f_out\",\"innerLink\":\"hmas://news/f_in\"}"))
        assertEquals("f_out", opened())
        assertEquals("true", page.ask("linkTo", "{\"innerLink\":\"hmas://news/f_in?id=3\"}"))
        assertEquals("f_in", opened())
        assertEquals("error: without argument [outlink]", page.ask("linkTo", "{}"))
        // no JSON: error answer, nothing opens
        val count = pages.size
        assertTrue(page.ask("linkTo", "not json").toString().startsWith("error: "))
        assertEquals(count, pages.size)

        page.call("hmasCommentText", "{\"id\":\"1\",\"title\":\"T\",\"moduleId\":\"news\",\"comment_id\":\"9\"}")
        assertEquals("f_hmas_comment", opened())
        page.call("previewImage", "{\"urls\":[\"http://img/a.jpg\",\"\"],\"index\":0}")
        assertEquals("f_photo_browser", opened())

        // Subscribing before the call lets the test read the value that hideTopView posts.
        val topBar = EventBus.get("webTopNavigationVisible", Bundle::class.java, null)
        page.call("hideTopView", "{\"isShow\":\"1\"}")
        assertTrue(topBar.value!!.getBoolean("hideTopView"))
        // The hash code tells listeners which web view asked for the change.
        assertEquals(page.view.hashCode(), topBar.value!!.getInt("webViewHashCode"))

        assertEquals("true", page.ask("goBack", ""))
        assertEquals("true", page.ask("goRoot", ""))
        // goRoot starts the current activity's own component again.
        assertEquals(page.activity.componentName, shadowOf(page.activity).nextStartedActivity.component)
        assertEquals("true", page.ask("goAbort", ""))
        assertTrue(page.activity.isFinishing)
    }
}
