// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): the answer to a page's bridge call.
package bridge

/**
 * Hands a bridge method's result back to the page that called it.
 */
fun interface JsCallback {
    fun onResult(result: String?)
}
