package webbridge

import android.content.ClipboardManager
import android.content.Context
import be.FlutterBoost
import com.zenbefen.android.comp_webview.startup.HogeWebViewInitializer
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zb.EventBus

/** J6 share family. */
@RunWith(RobolectricTestRunner::class)
class ShareBridgeTest {
    @Test
    fun share() {
        val page = Page()
        val pages = FlutterBoost.g().openedPages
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
        page.call("shareTo", "{\"shareTitle\":\"Other\"}")
        assertEquals(count + 1, pages.size)

        val id = page.call("onShareSuccess", "")
        HogeWebViewInitializer.onShareSuccess!!.onResult("ok")
        page.idle()
        assertEquals("ok", page.answer(id))
    }
}
