package com.zenbefen.android.lib_hogeview.model

/**
 * One element a web page marks for native rendering: its type ("image", "video"), the name of
 * its data in the web view's custom arguments, and its place in the page (CSS pixels).
 */
class RenderBeanItem {
    var type: String? = null
    var name: String? = null
    var position: Position? = null

    class Position {
        var left: Double? = null
        var top: Double? = null
        var width: Double? = null
        var height: Double? = null
    }
}
