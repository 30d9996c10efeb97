package webbridge

import android.content.ClipboardManager
import android.content.Context
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zb.EventBus

/** Share family. */
@RunWith(RobolectricTestRunner::class)
class ShareBridgeTest {
    @Test
    fun share() {
        val page = Page()
        val pages = FlutterBoost.instance().openedPages
        assertEquals("", page.ask("navigationToShare", "{\"shareTitle\":\"T\",\"posters\":[{\"url\":\"p\"}]}"))
        assertEquals("f_hmas_share", pages.last().substringBefore("?"))

        // a copied link is a finished share
        assertEquals("分享成功", page.ask("requestShareTo", "{\"shareType\":\"copyLink\",\"shareTitle\":\"T\",\"shareLink\":\"http://l\"}"))
        val clip = page.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://l", clip.primaryClip!!.getItemAt(0).text)

        // button/data updates only
        val count = pages.size
        page.call("shareTo", "{\"showShareButton\":\"0\"}")
        assertEquals(false, EventBus.get("webShareButtonVisible", Boolean::class.java, null).value)
        page.call("shareTo", "{\"updateShareData\":\"1\",\"shareTitle\":\"New\"}")
        assertEquals("New", EventBus.get("webUpdateShareData", MXUShareRequest::class.java, null).value!!.shareTitle)
        assertEquals(count, pages.size)
        val shared = page.call("shareTo", "{\"shareTitle\":\"Other\"}")
        assertEquals(count + 1, pages.size)

        // The share page shares through the channel; the page's waiting shareTo, then its
        // onShareSuccess, each hear the outcome once.
        assertNull(shareFromSharePage(page))
        assertEquals("分享成功", page.answer(shared))
        val success = page.call("onShareSuccess", "")
        assertNull(shareFromSharePage(page))
        assertEquals("分享成功", page.answer(success))

        // Another page's shareTo shares its own data, not what the first page updated.
        val second = Page()
        second.call("shareTo", "{\"shareTitle\":\"Second\"}")
        val opened = shadowOf(second.activity).nextStartedActivity
        assertEquals("Second", (opened.getSerializableExtra("url_param") as Map<*, *>)["shareTitle"])
    }

    /** The Flutter share page's requestShareTo (a copied link); its answer once the share has ended. */
    private fun shareFromSharePage(page: Page): Any? {
        var answer: Any? = "none"
        FlutterBoost.instance().engine!!.dartExecutor.invokeFromDart(FlutterChannel.CHANNEL_NAME, "requestShareTo",
            mapOf("shareType" to "copyLink", "shareLink" to "http://s"), object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
                override fun notImplemented() { answer = "notImplemented" }
            })
        for (i in 1..400) if (answer == "none") { Thread.sleep(50); page.idle() }
        return answer
    }
}
