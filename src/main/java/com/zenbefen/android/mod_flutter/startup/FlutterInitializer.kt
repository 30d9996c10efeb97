/*
 * Registers Flutter channel method handlers and a method invoker at app startup; because it lists
 * RepositoryInitializer as a dependency, the startup library creates that one first.
 */
package com.zenbefen.android.mod_flutter.startup

import logging.AppLog
import android.content.Context
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.android.mod_flutter.FlutterMethodInvoker
import fb.MethodInvokerRegistry
import jd.ChannelHandler
import md.ConfigCenter
import androidx.startup.Initializer

class FlutterInitializer : Initializer<Unit> {

    private val TAG = "ConfigCenterInitializer"

    override fun create(context: Context) {
        AppLog.info(TAG, "create")

        // Two handlers go to FlutterChannel in this order, then the invoker goes to
        // MethodInvokerRegistry; the result is Unit, so nothing is handed back to callers.
        FlutterChannel.registerMethodHandler(ChannelHandler())
        FlutterChannel.registerMethodHandler(ConfigCenter.Handler())
        MethodInvokerRegistry.register(FlutterMethodInvoker())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(RepositoryInitializer::class.java)
    }
}
