// Stand-in for the maker's web view framework (com.android.hoge.webview_java, not served): where an overlay view sits.
package bridge

/**
 * Place and size, in pixels of the page's content, of a native view laid over a web view.
 */
data class OverlayParams(val left: Float, val top: Float, val width: Int, val height: Int)
