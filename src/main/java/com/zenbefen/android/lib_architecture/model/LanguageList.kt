package com.zenbefen.android.lib_architecture.model

/** A language the app offers: its sign (such as "zh_CN") and the common sign pages use. */
class LanguageList {
    var sign: String? = null
    var commonSign: String? = null
}
