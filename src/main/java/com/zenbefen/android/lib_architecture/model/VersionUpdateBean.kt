package com.zenbefen.android.lib_architecture.model

/**
 * Answer of the version check: its code and, when there is one, the offered version.
 */
class VersionUpdateBean {
    var error_code: Int = 0
    var error_message: String? = null
    val result: VersionResult? = null
}
