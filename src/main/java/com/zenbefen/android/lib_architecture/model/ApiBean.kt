package com.zenbefen.android.lib_architecture.model

/** An API address: a full [url], or a [host] and [path] to join, and the HTTP [method]. */
class ApiBean {
    var url: String = ""
    var host: String? = null
    var path: String? = null
    var method: String? = null
}
