package com.zenbefen.android.lib_architecture.startup

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseInitializer
import md.ConfigCenter

/** Loads the app's configs first, since the other initializers read them. */
class ConfigCenterInitializer : BaseInitializer() {

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        ConfigCenter.load(context)
    }
}
