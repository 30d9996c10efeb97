/*
 * Sets up FlutterBoost at app startup through the androidx.startup Initializer contract and
 * returns its shared instance; with no dependencies it does not wait for any other initializer.
 */
package com.zenbefen.android.mod_flutter.startup

import logging.AppLog
import android.app.Application
import android.content.Context
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import jd.BoostPlugin
import jd.RouteConfig
import androidx.startup.Initializer

class FlutterBoostInitializer : Initializer<FlutterBoost> {

    val TAG = FlutterBoostInitializer::class.java.simpleName

    override fun create(context: Context): FlutterBoost {
        AppLog.debug(TAG, "create")

        val flutterBoost = FlutterBoost.instance()
        // The context is cast to Application, throwing ClassCastException otherwise; the route
        // config names the transparent and then the regular activity, and the callback adds
        // BoostPlugin once the engine exists, skipping it when the engine is null.
        flutterBoost.setup(
            context as Application,
            RouteConfig(
                HogeFlutterTransparentActivity::class.java,
                HogeFlutterActivity::class.java,
            )
        ) { engine ->
            AppLog.debug(TAG, "FlutterBoostInitializer ---- engine初始化成功")
            engine?.plugins?.add(BoostPlugin())
        }
        return flutterBoost
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
