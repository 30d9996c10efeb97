package com.zenbefen.android.lib_architecture.framework

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.LanguageUtils
import app.common.UrlUtils
import com.google.gson.Gson
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.ThemeConfig
import com.zenbefen.android.lib_base.base.BaseApplication
import dc.PermissionType
import storage.SpUtils
import java.io.File

/**
 * The app's framework state: the configs by sign (assets/configs/<sign>.json, updated by the
 * Flutter side's config center), the models parsed from them, the privacy and login states and
 * the app's directories. FrameworkConfig and ConfigManager read the same state.
 */
object AppFramework {
    /** Where the Flutter side keeps the user's privacy consent. */
    private const val PRIVACY_KEY = "flutter.hmas_privacyAgreed"

    private val configs = LinkedHashMap<String, String>()
    private var mainJsonModel: MainJsonModel? = null
    private var themeConfig: ThemeConfig? = null
    private val advertisement = MutableLiveData<AdvertisementBean?>()
    private val loginStatus = MutableLiveData<Boolean?>()
    private val privacyAgreed by lazy { AgreedObservable(SpUtils.getBoolean(PRIVACY_KEY, false)) }

    /** Emits the current value on observe and every change after it. */
    class AgreedObservable(private var value: Boolean?) {
        private val observers = mutableListOf<(Boolean?) -> Unit>()

        fun observe(observer: (Boolean?) -> Unit) {
            observers.add(observer)
            observer(value)
        }

        internal fun get(): Boolean? = value

        internal fun set(agreed: Boolean) {
            value = agreed
            observers.toList().forEach { it(agreed) }
        }
    }

    /** Stores a config under its sign; "main", "theme" and "advertisement" are parsed again. */
    fun updateConfig(sign: String, json: String) {
        configs[sign] = json
        when (sign) {
            "main" -> mainJsonModel = Gson().fromJson(json, MainJsonModel::class.java)
            "theme" -> themeConfig = Gson().fromJson(json, ThemeConfig::class.java)
            "advertisement" -> advertisement.value = Gson().fromJson(json, AdvertisementBean::class.java)
        }
    }

    /** The config cache by sign; callers may add to it. */
    fun getConfigs(): MutableMap<String, String> = configs

    fun getMainJsonModel(): MainJsonModel? = mainJsonModel

    fun getThemeConfig(): ThemeConfig? = themeConfig

    fun getAdvertisementLiveData(): LiveData<AdvertisementBean?> = advertisement

    fun getLoginStatus(): MutableLiveData<Boolean?> = loginStatus

    fun privacyAgreedObservable(): AgreedObservable = privacyAgreed

    fun isAgreed(): Boolean = privacyAgreed.get() == true

    fun setAgreed(agreed: Boolean) {
        privacyAgreed.set(agreed)
    }

    /** The home page takes the saved language when it registers. */
    fun register(activity: Activity) {
        LanguageUtils.applyLanguage(activity)
    }

    /** The folder of the style package the config center downloaded, or "" before any. */
    fun getStyleDir(): String = SpUtils.getString(CONFIG_PATH_KEY)

    /** The style package's theme folder, or null when there is none. */
    fun getThemeFolder(): String? {
        val styleDir = getStyleDir()
        if (styleDir.isEmpty()) return null
        return File(styleDir, "theme").takeIf { it.isDirectory }?.path
    }

    fun getAdvertisementCachePath(): String = dir("advertisement", cache = true)

    fun imageSaveDir(): String = dir("images")

    fun fontDir(): String = dir("font")

    fun nativeImageDir(): String = dir("nativeImage")

    /**
     * The permission guide shows once per app version, and only while the permission is missing.
     * HomeActivity records the shown version under "<type>_version_code".
     */
    fun shouldShowPermissionGuide(type: PermissionType): Boolean {
        val context = BaseApplication.instance
        if (type.isGranted(context)) return false
        return SpUtils.getString("${type}_version_code") != UrlUtils.getVersionCode(context).toString()
    }

    const val CONFIG_PATH_KEY = "current_config_path"

    private fun dir(name: String, cache: Boolean = false): String {
        val context = BaseApplication.instance
        val dir = File(if (cache) context.cacheDir else context.filesDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir.path
    }
}
