// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): the bridge between pages and native methods.
package bridge

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.android.hoge.webview_java.framework.external.HogeWebView
import handler.JsHandler
import org.json.JSONObject
import webconfig.DefaultWebViewConfig
import webimpl.DefaultWebViewImpl

/**
 * Holds the bridge methods by name and makes the web views that call them.
 *
 * A page calls `window.HogeJSBridge.call(method, argumentsJson, callbackId)`; the method's
 * handler runs on the main thread and its result comes back through
 * `window.hogeJSBridgeCallback(callbackId, result)`.
 */
class HogeWebViewClient private constructor() {
    private var userAgent: String? = null
    private var webViewClass: Class<out WebView> = DefaultWebViewImpl::class.java
    private var config = DefaultWebViewConfig()
    private val methodMap = LinkedHashMap<String, JsHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(
        application: Application,
        userAgent: String?,
        webViewClass: Class<out WebView>,
        config: DefaultWebViewConfig,
        methodMap: Map<String, JsHandler>
    ) {
        // Pages can be inspected from a desktop browser in debuggable builds only.
        WebView.setWebContentsDebuggingEnabled(application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        this.userAgent = userAgent
        this.webViewClass = webViewClass
        this.config = config
        this.methodMap.clear()
        this.methodMap.putAll(methodMap)
    }

    fun getMethodMap(): Map<String, JsHandler> = methodMap

    /** Makes the implementation web view for [hogeWebView], with the settings, user agent and bridge. */
    fun createWebView(hogeWebView: HogeWebView): WebView {
        val webView = webViewClass.getConstructor(Context::class.java).newInstance(hogeWebView.context)
        config.apply(webView)
        val suffix = userAgent
        if (!suffix.isNullOrEmpty()) {
            webView.settings.userAgentString = webView.settings.userAgentString + " " + suffix
        }
        webView.addJavascriptInterface(JsBridge(hogeWebView, webView), BRIDGE_NAME)
        return webView
    }

    /**
     * Runs the bridge method [method]; its result goes to [callback]. An unknown name, or a
     * handler that fails on its arguments, answers an error text.
     */
    fun invoke(hogeWebView: HogeWebView?, method: String, arguments: String?, callback: JsCallback) {
        val handler = methodMap[method]
        if (handler == null) {
            callback.onResult("error: unknown method [$method]")
            return
        }
        try {
            handler.handle(hogeWebView, arguments ?: "", callback)
        } catch (e: Exception) {
            callback.onResult("error: " + e.message)
        }
    }

    /** The object a page sees as `window.HogeJSBridge`. */
    inner class JsBridge(private val hogeWebView: HogeWebView, private val webView: WebView) {
        @JavascriptInterface
        fun call(method: String, arguments: String?, callbackId: String?) {
            mainHandler.post {
                invoke(hogeWebView, method, arguments, JsCallback { result -> answer(callbackId, result) })
            }
        }

        private fun answer(callbackId: String?, result: String?) {
            if (callbackId == null) {
                return
            }
            val value = if (result == null) "null" else JSONObject.quote(result)
            val script = "window.$CALLBACK_NAME && window.$CALLBACK_NAME(${JSONObject.quote(callbackId)}, $value)"
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.evaluateJavascript(script, null)
            } else {
                mainHandler.post { webView.evaluateJavascript(script, null) }
            }
        }
    }

    companion object {
        const val BRIDGE_NAME = "HogeJSBridge"
        const val CALLBACK_NAME = "hogeJSBridgeCallback"

        private val client by lazy { HogeWebViewClient() }

        @JvmStatic
        fun getInstance(): HogeWebViewClient = client
    }
}
