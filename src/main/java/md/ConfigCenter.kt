package md

import android.content.Context
import app.common.CommonMethods
import com.zenbefen.android.lib_architecture.framework.AppFramework
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import logging.AppLog
import storage.SpUtils

/**
 * The native side of the config center: loads the bundled configs at start, and through its
 * [Handler] takes the Flutter side's updates (configs, style package folder, privacy consent,
 * login state).
 */
object ConfigCenter {
    private const val TAG = "ConfigCenter"

    /** Reads every assets/configs/<sign>.json into the config cache. */
    fun load(context: Context) {
        val names = context.assets.list("configs") ?: emptyArray()
        for (name in names.filter { it.endsWith(".json") }) {
            val sign = name.removeSuffix(".json")
            AppFramework.updateConfig(sign, CommonMethods.readConfigFile(sign))
        }
        AppLog.info(TAG, "configs loaded: ${AppFramework.getConfigs().keys}")
    }

    /** Answers the config center's channel calls; other calls go to the next handler. */
    class Handler : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "hmasUpdateConfig" -> {
                    val sign = call.argument<String>("sign")
                    val config = call.argument<String>("config")
                    if (sign == null || config == null) {
                        return result.error("argument", "sign and config are required", null)
                    }
                    AppFramework.updateConfig(sign, config)
                }
                "hmasUpdateConfigPath" -> SpUtils.putString(AppFramework.CONFIG_PATH_KEY, call.argument<String>("path") ?: "")
                "hmasAgreePrivacy" -> AppFramework.setAgreed(true)
                "hmasLoginStatus" -> AppFramework.getLoginStatus().value = call.argument<Boolean>("isLogin") == true
                else -> return result.notImplemented()
            }
            result.success(null)
        }
    }
}
