// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): its default web settings.
package webconfig

import android.webkit.WebView

/**
 * The settings every bridge web view gets: JavaScript and DOM storage on, page fitted to the view.
 */
open class DefaultWebViewConfig {
    open fun apply(webView: WebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
    }
}
