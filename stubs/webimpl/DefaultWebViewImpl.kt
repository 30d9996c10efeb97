// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): its default web view.
package webimpl

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The plain web view the framework uses: links open inside the view itself.
 */
open class DefaultWebViewImpl(context: Context) : WebView(context) {
    init {
        webViewClient = WebViewClient()
    }
}
