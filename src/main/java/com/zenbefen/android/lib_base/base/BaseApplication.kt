package com.zenbefen.android.lib_base.base

import activity.AppActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import androidx.startup.Initializer
import androidx.startup.InitializationProvider
import com.zenbefen.hoosdk.framework.HooSDK
import dravonor.DravoNorFunctionUtil

/**
 * The app's Application. It is set up in attachBaseContext, because androidx.startup's
 * InitializationProvider runs the initializers before onCreate and they use it.
 */
class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        app = this
        // Starts the activity tracker, which also hands the app to utilcode's Utils.init.
        AppActivityManager.init(this)
    }

    /**
     * Makes sure every initializer the manifest lists for the InitializationProvider has run, in
     * dependency order, also where the provider was not started first (as under Robolectric).
     * AppInitializer keeps each result, so those the provider ran are not run again.
     */
    override fun onCreate() {
        super.onCreate()
        // The mini-program host calls the app's expand methods through this bridge.
        HooSDK.getInstance().setExpandMethod(DravoNorFunctionUtil)
        val provider = ComponentName(this, InitializationProvider::class.java)
        val metaData = packageManager.getProviderInfo(provider, PackageManager.GET_META_DATA).metaData ?: return
        for (name in metaData.keySet().sorted().filter { metaData.getString(it) == "androidx.startup" }) {
            @Suppress("UNCHECKED_CAST")
            AppInitializer.getInstance(this).initializeComponent(Class.forName(name) as Class<out Initializer<Any>>)
        }
    }

    companion object {
        private var app: BaseApplication? = null

        /** The running application; throws before it is attached. */
        @get:JvmName("instance")
        val instance: BaseApplication
            get() = app ?: throw IllegalStateException("BaseApplication is not attached yet")

        fun getInstance(): BaseApplication = instance
    }
}
