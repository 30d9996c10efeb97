// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): its bridge handler type.
package handler

import bridge.JsCallback
import com.android.hoge.webview_java.framework.external.HogeWebView

/**
 * One bridge method: runs when a page calls it by name, with the calling web view, the page's
 * JSON arguments and the callback that answers the page.
 */
fun interface JsHandler {
    fun handle(hogeWebView: HogeWebView?, customArguments: String, callback: JsCallback)
}
