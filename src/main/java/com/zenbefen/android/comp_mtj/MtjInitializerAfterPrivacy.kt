/*
 * Starts Baidu mobstat StatService after the user agrees to privacy, using the appKey found under
 * main, then thirdpartySDK, then HGBaiduMTJ in the configs from AppFramework. The HGBaiduMTJ
 * object is re-serialized and parsed into ThirdSdkConfig to read that key.
 */
package com.zenbefen.android.comp_mtj

import android.content.Context
import com.baidu.mobstat.StatService
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import com.zenbefen.android.lib_base.base.BaseInitializer
import logging.AppLog
import org.json.JSONObject
import utils.JsonUtils

class MtjInitializerAfterPrivacy : BaseInitializer() {

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        // The lambda runs for each value the consent observable delivers; a null or false value
        // returns at once, so setup happens only on true.
        AppFramework.privacyAgreedObservable().observe { agreed: Boolean? ->
            if (agreed == null || !agreed) {
                return@observe
            }

            val configs = AppFramework.getConfigs()
            // Throws if "main" is absent, and JSONObject throws on invalid JSON.
            val mainConfig = configs["main"]!!
            val mainJsonObj = JSONObject(mainConfig)
            // A missing thirdpartySDK or HGBaiduMTJ key, or a null appKey, ends the callback
            // without starting the SDK.
            if (!mainJsonObj.has("thirdpartySDK")) {
                return@observe
            }
            val jsonObject = mainJsonObj.getJSONObject("thirdpartySDK")
            if (!jsonObject.has("HGBaiduMTJ")) {
                return@observe
            }
            val mtjObj = jsonObject.getJSONObject("HGBaiduMTJ")
            val mtjStr = mtjObj.toString()
            val mtjConf = JsonUtils.fromJson<ThirdSdkConfig>(mtjStr, ThirdSdkConfig::class.java)
            val appKey = mtjConf.appKey
            if (appKey == null) {
                return@observe
            }
            // Authorization is set before init and start, and is read again from
            // AppFramework.isAgreed rather than taken from the emitted value.
            val isAgree = AppFramework.isAgreed()
            StatService.setAuthorizedState(context, isAgree)
            StatService.init(context, appKey, "")
            StatService.start(context)
            AppLog.info("百度统计初始化完成")
        }
    }
}
