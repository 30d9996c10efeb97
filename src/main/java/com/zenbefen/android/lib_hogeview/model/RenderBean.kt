package com.zenbefen.android.lib_hogeview.model

/**
 * The elements of a web page to render natively, as the page's getHMASMarkInfo call lists them.
 */
class RenderBean : ArrayList<RenderBeanItem>()
