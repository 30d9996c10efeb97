package com.zenbefen.android.lib_architecture.model

/**
 * An image that a web page marks for native rendering: the picture's address.
 */
data class ImageRenderModel(var url: String? = null)
