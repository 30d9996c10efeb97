package com.zenbefen.android.lib_architecture.model

/** An API entry of the main config's "api" section. */
class Api {
    var api: ApiBean? = null
}
