/*
 * Applies the saved app language and loads string resources for each language. applyLanguage reads
 * a saved "language_region" code from SpUtils, sets the Locale through LocaleManager and publishes
 * the callback result in one shared LiveData. loadStrings maps a language code to an Android-style
 * values folder with buildValuesFolderName. It then loads JSON for that folder through
 * ImageEncoder and falls back to the default resource when the file is missing.
 */
package app.common

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LanguageUtils as UtilLanguageUtils
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigManager
import logging.AppLog
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import storage.SpUtils
import tools.ImageEncoder
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

class LanguageUtils {
    companion object {
        /**
         * Starts as false and holds the latest result that LocaleManager.setLocale passes back. It
         * is static, so every observer of getLanguageChangedLiveData sees the same value.
         */
        private val sLanguageChanged = MutableLiveData<Boolean?>(false)
        fun applyLanguage(context: Context){
            AppLog.infoTagged("LanguageUtils", "当前系统语言: ${UtilLanguageUtils.getSystemLanguage()}")
            AppLog.infoTagged("LanguageUtils", "当前AppContext语言: ${UtilLanguageUtils.getAppContextLanguage()}")
            val currentSaveLanguage = SpUtils.getString("flutter.hmas_savedCurrentLanguage")
            AppLog.infoTagged("LanguageUtils", "currentSaveLanguage : $currentSaveLanguage")
            val pair = currentSaveLanguage.split("_")
            // Only a code with at least two parts changes the locale, so "zh_CN" becomes
            // Locale("zh", "CN"). A saved "en" or an empty value leaves both the locale and the
            // transition untouched.
            if (pair.size > 1) {
                // The callback writes with setValue, which LiveData only accepts on the main
                // thread.
                LocaleManager.setLocale(Locale(pair[0], pair[1]), true) { out ->
                    getLanguageChangedLiveData().value = out
                }
                if (context is Activity) {
                    context.overridePendingTransition(
                        R.anim.no_anim,
                        R.anim.no_anim
                    )
                }
            }

        }

        fun buildValuesFolderName(languageCode: String = ""): String {
            if (languageCode.isEmpty()) return "values"   // 空字符串直接返回默认值

            // For example, "zh_cn" gives "values-zh-rCN" and "EN" gives "values-en". Any parts
            // after the second are ignored.
            val pair = languageCode.split("_")
            val lang = pair[0].lowercase(Locale.ROOT)
            val region = if (pair.size > 1) pair[1].uppercase(Locale.ROOT) else ""

            return if (region.isEmpty()) {
                "values-$lang"
            } else {
                "values-$lang-r$region"
            }
        }

        /**
         * 加载指定语言的字符串资源 JSON。
         *
         * @param context    Android Context
         * @param languageCode  语言代码，例如 "en", "zh_CN"
         * @return 对应的 JSONObject，找不到该语言的资源时返回默认资源
         */
        @Throws(IOException::class, JSONException::class, XmlPullParserException::class)
        fun loadStrings(context: Context, languageCode: String): JSONObject {
            AppLog.infoTagged("LanguageUtils", "获取指定语言代号的字符串资源Map,语言代号 = $languageCode")

            // 1. 从主配置中读取默认语言签名（用于判断“是否默认语言”）
            val defaultSign = ConfigManager.mainJsonModel?.multilingual?.defaultLanguageSign

            // 2. 根据默认语言签名构建资源文件夹名称
            //    如果是默认语言，使用 "values"
            val valuesFolder = if (languageCode == defaultSign) {
                buildValuesFolderName()              // 默认语言 → "values"
            } else {
                buildValuesFolderName(languageCode)  // 其他语言 → "values-xx" 或 "values-xx-rXX"
            }
            AppLog.infoTagged("LanguageUtils", "生成指定语言代号文件夹名称 = $valuesFolder")

            // 3. 尝试加载 JSON，找不到文件则回退到默认资源
            val jsonObject = try {
                // 3.1 尝试加载指定语言的文件
                ImageEncoder.loadJson(context, valuesFolder)
            } catch (e: FileNotFoundException) {
                // 3.2 文件找不到 → 记录错误并加载默认资源
                AppLog.errorTagged("LanguageUtils", "找不到该资源 $valuesFolder")
                // Only a missing file falls back here. Any other IOException, JSONException or
                // XmlPullParserException propagates to the caller.
                ImageEncoder.loadDefault(context)
            }

            // 4. 记录获取到的数据
            AppLog.infoTagged("LanguageUtils", "获取到的字符串数据: $jsonObject")
            return jsonObject
        }

        fun getSystemLanguage2(): String {
            AppLog.infoTagged("LanguageUtils", "获取当前系统语言:${UtilLanguageUtils.getSystemLanguage()}")
            // Returns the string form of the system language and ignores the saved app setting.
            return UtilLanguageUtils.getSystemLanguage().toString()
        }

        fun getLanguageChangedLiveData(): MutableLiveData<Boolean?> {
            return sLanguageChanged
        }
    }
}
