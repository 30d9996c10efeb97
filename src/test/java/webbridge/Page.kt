package webbridge

import android.app.Activity
import android.os.Looper
import bridge.HogeWebViewClient
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.mod_home.activity.HomeActivity
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A web page in the app: a bridge web view over the launcher activity, calling as a page does. */
class Page(arguments: String? = null) {
    private val app = RuntimeEnvironment.getApplication()
    val activity: Activity = Robolectric.buildActivity(
        HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()
    val view = HogeWebView(activity, arguments).also { activity.setContentView(it) }
    private val web get() = shadowOf(view.getIWebView())
    private var id = 0

    /** window.HogeJSBridge.call(method, args, id) */
    fun call(method: String, args: String?): String {
        val callbackId = "cb${++id}"
        val bridge = web.getJavascriptInterface(HogeWebViewClient.BRIDGE_NAME) as HogeWebViewClient.JsBridge
        bridge.call(method, args, callbackId)
        idle()
        return callbackId
    }

    /** What hogeJSBridgeCallback got for [callbackId], or null */
    fun answer(callbackId: String): Any? {
        val js = web.lastEvaluatedJavascript ?: return null
        val call = JSONArray("[" + js.substringAfter("${HogeWebViewClient.CALLBACK_NAME}(").removeSuffix(")") + "]")
        return if (call.getString(0) == callbackId) call.get(1) else null
    }

    /** Calls [method] and waits up to 20 s for its answer. */
    fun ask(method: String, args: String?): Any? {
        val callbackId = call(method, args)
        repeat(400) {
            answer(callbackId)?.let { return it }
            Thread.sleep(50)
            idle()
        }
        return null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
