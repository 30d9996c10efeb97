package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.MainJsonModel
import org.json.JSONObject
import storage.SpUtils

/** The framework's config as the common methods read it; the state is AppFramework's. */
object FrameworkConfig {

    fun getConfigs(): MutableMap<String, String> = AppFramework.getConfigs()

    fun configCache(): MutableMap<String, String> = AppFramework.getConfigs()

    fun mainJsonModel(): MainJsonModel? = AppFramework.getMainJsonModel()

    fun imageSaveDir(): String = AppFramework.imageSaveDir()

    fun fontDir(): String = AppFramework.fontDir()

    fun nativeImageDir(): String = AppFramework.nativeImageDir()

    /** A value the framework stored, such as "current_config_path"; "" when absent. */
    fun getStringValue(key: String): String = SpUtils.getString(key)

    /** The "framework" config (assets/configs/framework.json) as a map. */
    fun frameworkInfo(): Map<String, Any?> {
        val json = JSONObject(getConfigs()["framework"] ?: "{}")
        return json.keys().asSequence().associateWith { json.opt(it) }
    }
}
