// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): its web view.
package com.android.hoge.webview_java.framework.external

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.FrameLayout
import bridge.HogeWebViewClient
import bridge.OverlayParams

/**
 * A web view wrapped with the bridge: it holds the implementation web view that
 * [HogeWebViewClient] was set up with, the page's custom arguments, and native overlay views
 * that scroll with the page.
 */
class HogeWebView @JvmOverloads constructor(
    context: Context,
    private var arguments: String? = null
) : FrameLayout(context) {

    private val webView: WebView = HogeWebViewClient.getInstance().createWebView(this)

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getCustomArguments(): String? = arguments

    fun setCustomArguments(customArguments: String?) {
        arguments = customArguments
    }

    fun getIWebView(): WebView = webView

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /** Lays [view] over the page at [params]; it moves with the page's content. */
    @Suppress("DEPRECATION")
    fun addOverlayView(view: View, params: OverlayParams) {
        view.translationX = params.left
        view.translationY = params.top
        webView.addView(view, AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0))
    }
}
