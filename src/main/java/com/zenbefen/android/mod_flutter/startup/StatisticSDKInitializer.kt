/*
 * Installs a StatisticSdk built on the context into StatisticManager, as a BaseInitializer that
 * answers true to onlyInitializeInMainProcess and needUserPrivacy and depends on
 * RepositoryInitializer.
 */
package com.zenbefen.android.mod_flutter.startup

import android.content.Context
import bc.StatisticManager
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import jd.StatisticSdk
import androidx.startup.Initializer
import privacy.PrivacyHub

class StatisticSDKInitializer : BaseInitializer() {

    private val TAG = StatisticSDKInitializer::class.java.simpleName

    override fun onlyInitializeInMainProcess() = true

    override fun needUserPrivacy() = true

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)

        StatisticManager.setSdk(
            StatisticSdk(context)
        )
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        // Registers a separate, newly built StatisticSDKInitializer with PrivacyHub rather than
        // this instance.
        PrivacyHub.register(StatisticSDKInitializer())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            RepositoryInitializer::class.java,
        )
    }
}
