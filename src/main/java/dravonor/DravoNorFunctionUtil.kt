/*
 * Routes named method calls that arrive through the expand-method interface to local handlers,
 * which reply through a HooAidlCallback. While isDirectCall is true, callExpandMethod passes the
 * call to dispatchMethod. dispatchMethod parses the arguments as JSON and picks a handler by
 * method name. Otherwise the same call is forwarded to a remote HooAidlInterface, and that
 * interface is bound first if it is not yet connected. Binding clears isDirectCall and
 * ServiceHolder.enable and stores the binder both here and in ServiceHolder, so every later call
 * goes remote. Most handlers wrap a CommonMethods call and reply with a plain string, a JSON text,
 * or "{}" when there is nothing to return.
 */
package dravonor

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import app.common.CommonMethods
import activity.AppActivityManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import com.zenbefen.android.lib_architecture.framework.HooStorageManager
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.hoosdk.framework.HooSDK
import hooservice.ServiceHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog
import org.json.JSONException
import statistics.StatisticsReporter
import storage.SpUtils
import utils.JsonUtils
import utils.ShortcutUtils
import utils.StringResolver

internal object DravoNorFunctionUtil : IHooExpandMethod {

    /**
     * Set when the service connects and cleared when it disconnects; runWhenBound checks for null
     * here to decide whether it must bind before acting.
     */
    var service: HooAidlInterface? = null

    /**
     * 当前是否直接调用
     */
    var isDirectCall = true

    /**
     * In the remote branch the callback is passed along with the call unchanged, so no reply is
     * produced in this object.
     */
    override fun callExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        if (isDirectCall) {
            dispatchMethod(methodName, arguments, callback)
        } else {
            runWhenBound {
                service?.callHooExpandMethod(methodName, arguments, callback)
            }
        }
    }

    /**
     * Emits exactly one Unit and then completes, so the observer's onNext runs the action once per
     * subscription.
     */
    private fun emitSuccess(emitter: ObservableEmitter<Unit>) {
        emitter.onNext(Unit)
        emitter.onComplete()
    }

    /**
     * 通过 RxJava 调度执行 action
     */
    fun subscribeAndRun(action: () -> Unit) {
        // subscribeOn and observeOn both use the IO scheduler, so the action runs on an IO thread
        // and never on the caller's thread.
        Observable.create<Unit> { emitSuccess(it) }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Unit> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Unit) {
                    action()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * When no service is held, the action is deferred until onServiceConnected; if the binding
     * never connects, the action never runs.
     */
    fun runWhenBound(action: () -> Unit) {
        if (service == null) {
            bindHooService(action)
        } else {
            action()
        }
    }

    fun bindHooService(action: () -> Unit) {
        // Both flags are switched before binding starts, so callExpandMethod forwards calls from
        // this point on, even before the connection is made.
        ServiceHolder.enable = false
        isDirectCall = false
        // The intent names a target package and an action rather than a component class, and the
        // system resolves the service from these.
        val serviceIntent = Intent()
        serviceIntent.setPackage("com.zenbefen.yanbian")
        serviceIntent.action = "com.android.hoge.action.HooService"
        // Binds through the application context, so the binding is not tied to any activity's
        // lifecycle; BIND_AUTO_CREATE starts the service if it is not running.
        BaseApplication.getInstance().bindService(serviceIntent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, b: IBinder) {
                ServiceHolder.service = HooAidlInterface.Stub.asInterface(b)
                service = HooAidlInterface.Stub.asInterface(b)
                // Android calls onServiceConnected again after a reconnect, so the action captured
                // by this bind can run more than once.
                action()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                ServiceHolder.service = null
                HooAidlInterface.Stub.asInterface(null)
                // With the field cleared, the next runWhenBound call starts a fresh bind.
                service = null
            }
        }, Context.BIND_AUTO_CREATE)
    }

    fun dispatchMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        // Names that no branch matches fall through the when, and the callback is never called for
        // them.
        val json = JSON.parseObject(arguments)
        when (methodName) {
            "getAppSystemInfo" -> sendSystemInfo(callback)
            "exitUniApp" -> closeApp()
            "navigateTo" -> navigateTo(json)
            "getRequestHeader" -> sendRequestHeader(callback)
            "getAppLocationInfoCallback" -> sendAppLocationInfo(callback)
            "goLogin" -> goLogin()
            "getMobile" -> sendMobile(callback)
            "getUserInfo" -> sendUserInfo(json, callback)
            "hmasMakeCall" -> {
                // A missing "tel" value is dialed as an empty string.
                CommonMethods.dialPhone(
                    AppActivityManager.instance().currentActivity(), json.getString("tel") ?: ""
                )
            }

            "hmasStateManage" -> manageState(json, callback)
            "hmasLikes" -> likes(json, callback)
            "hmasCancelLikes" -> cancelLikes(json, callback)
            "hmasCollect" -> collect(json, callback)
            "hmasCancelCollect" -> cancelCollect(json, callback)
            "navigationToShare" -> navigateToShare(json)
            "requestShareTo" -> requestShare(json, callback)
            "sendHMASStatisticsData" -> {
                // The whole argument object is reported as one JSON string, together with the
                // current activity.
                StatisticsReporter.report(
                    AppActivityManager.instance().currentActivity(), json.toString()
                )
            }

            "updateUserInfo" -> updateUserInfo(json, callback)
            "getFontPath" -> sendFontPaths(json, callback)
        }
    }

    /**
     * 输入 JSON 格式：
     *   {
     *      "iconUrl": "....",
     *      "name": "...",
     *      "outLink_android":"..."
     *   }
     */
    fun createShortCut(activity: Activity, data: String?) {
        AppLog.info("DravoNorFunctionUtil", "createShortCut")
        // Null or empty data returns before any background work is scheduled.
        if (TextUtils.isEmpty(data)) {
            return
        }
        // JSON parsing and shortcut creation run on an IO thread through subscribeAndRun, so this
        // method returns immediately.
        subscribeAndRun {
            try {
                val dataObj = org.json.JSONObject(data!!)
                // Missing keys become empty strings instead of failing the parse.
                val iconUrl = if (dataObj.has("iconUrl")) dataObj.getString("iconUrl") else ""
                val name = if (dataObj.has("name")) dataObj.getString("name") else ""
                val outLink = if (dataObj.has("outLink_android")) dataObj.getString("outLink_android") else ""
                val context = BaseApplication.getInstance()
                val shortcutIntent = Intent(context, ShortcutRouteActivity::class.java)
                shortcutIntent.action = Intent.ACTION_VIEW
                // These extras travel inside the shortcut's launch intent, which targets
                // ShortcutRouteActivity.
                shortcutIntent.putExtra("duplicate", false)
                shortcutIntent.putExtra("isShortcut", true)
                shortcutIntent.putExtra("outlink", outLink)
                ShortcutUtils.createShortcut(activity, name, iconUrl, outLink, shortcutIntent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun sendSystemInfo(callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "getAppSystemInfo")
        // The info is built on the calling thread, and the callback is invoked before this method
        // returns.
        val result = CommonMethods.buildBasicInfoJson()
        callback.callback(result)
    }

    /**
     * Maps each font name to a file path. For example, {"names":["a",5]} yields a map with only
     * "a", because non-string items are skipped. Without a "names" key the reply is "{}".
     */
    fun sendFontPaths(json: JSONObject, callback: HooAidlCallback) {
        if (json.containsKey("names")) {
            val namesArray = json.getJSONArray("names")
            val map = mutableMapOf<Any, String>()
            namesArray.forEach { item ->
                if (item is String) {
                    val fontFilePath = CommonMethods.getFontFilePath(CommonMethods.getFontValue(item))
                    map[item] = fontFilePath
                }
            }
            callback.callback(JsonUtils.toJson(map))
        } else {
            callback.callback("{}")
        }
    }

    /**
     * 关闭小程序
     */
    fun closeApp(): String {
        AppLog.info("DravoNorFunctionUtil", "exitUniApp")
        // The returned empty string is ignored by dispatchMethod.
        HooSDK.getInstance().close()
        return ""
    }

    fun cancelCollect(json: JSONObject, callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "hmasCancelCollect")
        // The reply is the string form of the value that CommonMethods passes to the lambda; the
        // other three like and collect handlers below follow the same pattern.
        CommonMethods.cancelCollect(json.toJSONString()) { isSuccess ->
            callback.callback(isSuccess.toString())
        }
    }

    fun cancelLikes(json: JSONObject, callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "hmasCancelLikes")
        CommonMethods.cancelLikes(json.toJSONString()) { isSuccess ->
            callback.callback(isSuccess.toString())
        }
    }

    fun collect(json: JSONObject, callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "hmasCollect")
        CommonMethods.collect(json.toJSONString()) { isSuccess ->
            callback.callback(isSuccess.toString())
        }
    }

    fun likes(json: JSONObject, callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "hmasLikes")
        CommonMethods.likes(json.toJSONString()) { isSuccess ->
            callback.callback(isSuccess.toString())
        }
    }

    fun manageState(json: JSONObject, callback: HooAidlCallback) {
        // "methodName" is read from the arguments object itself, and the nested "arguments" object
        // is optional. For example,
        // {"methodName":"setSubscribe","arguments":{"subscribeID":"x","isSubscribed":"1"}} stores
        // status 1 for "x" and replies "".
        val methodName = JsonUtils.getString(json.toJSONString(), "methodName")
        val arguments = if (json.containsKey("arguments")) {
            json.getJSONObject("arguments")
        } else {
            JSONObject()
        }
        val id = arguments.getString("subscribeID") ?: ""
        var resultStr = ""
        // If no storage is available, no branch runs and the reply is an empty string.
        HooStorageManager.getStorage()?.let {
            val userToken = CommonMethods.getUserToken()
            // Only the last ten characters of the token are handed to storage; for a 16-character
            // token these are the characters at indices 6 to 15.
            val finalToken =
                if (userToken.isEmpty()) "" else userToken.substring(userToken.length - 10, userToken.length)
            it.setToken(finalToken)
            when (methodName) {
                "getIsSubscribed" -> {
                    it.isSubscribed(id)
                    // The result is wrapped in quotes, so the reply carries a string value such as
                    // {"isSubscribed":"true"}.
                    resultStr = "{\"isSubscribed\":\"${it.isSubscribed(id)}\"}"
                }

                "getIsSubscribedArray" -> {
                    resultStr = it.subscribedArray
                }

                "setSubscribe" -> {
                    // A missing "isSubscribed" value saves a status of 0.
                    val status = arguments.getString("isSubscribed")?.toInt() ?: 0
                    HooStorageManager.getStorage()?.setSubscribed(id, status)
                    AppLog.info("DravoNorFunctionUtil", "保存订阅状态 $id $status")
                }

                "reloadAllStorage" -> {
                    it.reloadAll()
                }

            }
        }
        // Exactly one reply is sent on every path through this method; setSubscribe,
        // reloadAllStorage and unknown names all reply "".
        callback.callback(resultStr)
    }

    /**
     * 获取 App 位置信息并回调
     */
    fun sendAppLocationInfo(callback: HooAidlCallback) {
        // Runs on GlobalScope, so the reply is asynchronous and is not cancelled with any screen.
        GlobalScope.launch {
            val location = CommonMethods.getCachedLocation()
            AppLog.info("DravoNorFunctionUtil", "getAppLocationInfoCallback:${location}")
            callback.callback(location)
        }
    }

    /**
     * 跳转到指定 uri
     */
    fun navigateTo(json: JSONObject) {
        AppLog.info("DravoNorFunctionUtil", "navigateTo")
        // Without a "uri" key nothing happens, and this method has no callback to report it.
        if (json.containsKey("uri")) {
            CommonMethods.openRoute(json["uri"] as String)
        }
    }

    fun navigateToShare(json: JSONObject) {
        AppLog.info("DravoNorFunctionUtil", "navigationToShare")
        val jsonString = json.toJSONString()
        // The arguments are mapped into a ShareRequest, and its map form is what the share page
        // receives.
        val shareRequest = JsonUtils.fromJson(jsonString, ShareRequest::class.java)
        CommonMethods.openSharePage(AppActivityManager.instance().currentActivity(), shareRequest.toMap())
    }

    fun requestShare(json: JSONObject, callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "requestShareTo")
        val jsonString = json.toJSONString()
        val shareRequest = JsonUtils.fromJson(jsonString, ShareRequest::class.java)
        // The reply is localized success or failure text rather than JSON, and the error value
        // itself is not passed on.
        CommonMethods.shareContent(AppActivityManager.instance().currentActivity(),
            shareRequest.toMapWithoutPosters(),
            { callback.callback(StringResolver.resolve(R.string.hmas_share_success)) },
            { e ->
                callback.callback(StringResolver.resolve(R.string.hmas_share_failure))
            })
    }

    /**
     * 唤起登录
     */
    fun goLogin(): String {
        // The returned empty string is ignored by dispatchMethod.
        CommonMethods.openLoginPage()
        return ""
    }

    fun sendMobile(callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "getMobile")
        // Reads cached user info from preferences under this key; a missing or empty entry, or a
        // missing "member_mobile" field, gives an empty reply.
        val json = SpUtils.getString("flutter.hmas_userInfo").let {
            if (it.isNullOrEmpty()) null else JSON.parseObject(it)
        }
        val phoneNumber = json?.getString("member_mobile") ?: ""
        callback.callback(phoneNumber)
    }

    fun sendRequestHeader(callback: HooAidlCallback) {
        AppLog.info("DravoNorFunctionUtil", "getRequestHeader")
        val result = CommonMethods.getFrameworkInfoJson()
        callback.callback(result)
    }

    /**
     * 获取用户信息
     */
    fun sendUserInfo(json: JSONObject, callback: HooAidlCallback) {
        try {
            AppLog.info("DravoNorFunctionUtil", "getUserInfo")
            // "needlogin" may arrive as a String or as an Int, so both forms are checked below.
            val needlogin = if (json.containsKey("needlogin")) json["needlogin"] else null
            val userInfoJsonString = CommonMethods.getUserInfo()
            // The user counts as logged in only when the stored info has a non-empty "id"; in that
            // case the stored JSON is sent unchanged.
            if (!userInfoJsonString.isNullOrEmpty()) {
                val jsonObject = org.json.JSONObject(userInfoJsonString)
                if (jsonObject.has("id")) {
                    val id = jsonObject.optString("id")
                    if (id.isNotEmpty()) {
                        callback.callback(userInfoJsonString)
                        return
                    }
                }
            }
            // With needlogin "1" or 1, the login page opens and no reply is sent. Any other value,
            // including absent, replies "{}".
            if ((needlogin is String && needlogin == "1") || (needlogin is Int && needlogin == 1)) {
                CommonMethods.openLoginPage()
            } else {
                callback.callback("{}")
            }
        } catch (e: Exception) {
            // Any exception, such as unparseable stored user info, still answers with "{}".
            e.printStackTrace()
            callback.callback("{}")
        }
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(json: JSONObject?, callback: HooAidlCallback) {
        // A null argument object is sent as "{}", and the reply is the string form of the update
        // result.
        CommonMethods.updateUserInfo(json?.toJSONString() ?: "{}") {
            AppLog.info("DravoNorFunctionUtil", "Alex------->$it")
            callback.callback(it.toString())
        }
    }
}
