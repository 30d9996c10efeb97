package com.zenbefen.android.lib_architecture.model

/**
 * A payment asked for by a page: the event bus key that gets the outcome, and the page's order
 * arguments (JSON).
 */
data class PayRequest(val payKey: String, val arguments: String)
