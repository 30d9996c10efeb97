/*
 * Defers setup of the Baidu statistics SDK until privacy consent: preInitialize registers
 * MtjInitializerAfterPrivacy with PrivacyHub rather than starting the SDK here.
 */
package com.zenbefen.android.comp_mtj

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import privacy.PrivacyHub

/**
 * 百度MTJ
 */
class MtjInitializer : BaseInitializer() {

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        PrivacyHub.register(MtjInitializerAfterPrivacy())
    }

    /**
     * androidx.startup runs each listed dependency before this initializer, so
     * ConfigCenterInitializer has already run.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>?>> {
        return mutableListOf<Class<out Initializer<*>?>>(ConfigCenterInitializer::class.java)
    }
}
