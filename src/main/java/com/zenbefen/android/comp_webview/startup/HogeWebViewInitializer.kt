/*
 * Sets up the app's shared web view client at startup and gives it the table of JavaScript bridge
 * handlers that pages call by name. create first stores the platform's default user agent, then
 * fills a name-to-handler map. Each handler receives the calling web view (possibly null), the
 * page's argument string and a callback, and answers through that callback, sometimes later from a
 * coroutine, observer or listener, and sometimes never. Last, create builds a custom user agent
 * from the main JSON model and passes it with the map to the client's init. The companion object
 * holds state that handlers share: the most recent shareTo and onShareSuccess callbacks, and
 * per-web-view share data that later shareTo calls reuse.
 */
package com.zenbefen.android.comp_webview.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.startup.Initializer
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.ImageRenderModel
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_hogeview.model.RenderBean
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import bridge.HogeWebViewClient
import bridge.JsCallback
import bridge.OverlayParams
import zb.EventBus
import app.common.CommonMethods
import app.common.ScanCallbackHolder
import handler.JsHandler
import logging.AppLog
import activity.AppActivityManager
import pay.PayManager
import permission.PermissionDialog
import permission.PermissionSettings
import render.RenderViewFactory
import router.Router
import statistics.StatisticsHelper
import useragent.UserAgentStore
import util.DisplayUtils
import utils.JsonUtils
import webconfig.DefaultWebViewConfig
import webimpl.DefaultWebViewImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.WeakHashMap
import kotlin.math.ceil

/**
 * Used as an AndroidX App Startup initializer; the HogeWebViewClient that create returns is the
 * value App Startup keeps for this initializer.
 */
class HogeWebViewInitializer : Initializer<HogeWebViewClient> {
    private val TAG = "HogeWebViewInitializer"

    /**
     * Recomputed on every read, so each bridge call sees the current login state. A null user info
     * gives null, an empty string gives "{}", and any other text is inserted raw, so it must
     * already be JSON: {"id":1} becomes {"userInfo":{"id":1}}.
     */
    private val userInfoResult: String?
        get() {
            val userInfo = CommonMethods.getUserInfo()
            if (userInfo == null) {
                return null
            } else if (userInfo.isEmpty()) {
                return "{}"
            } else {
                return "{\"userInfo\":$userInfo}"
            }
        }

    /**
     * The handler lambdas capture this startup context, so handlers that use context rather than
     * the web view's context (goRoot, navigationToShare, previewImage, statistics, audio,
     * saveImage) work with the application context.
     */
    override fun create(context: Context): HogeWebViewClient {
        AppLog.d(TAG, "create")
        // Runs before init so UserAgentStore already holds the platform default user agent when
        // the client starts. Constructing a WebView must happen on the main thread.
        getWebUserAgent(context)
        val hogeWebViewClient = HogeWebViewClient.getInstance()
        // Keys are the method names pages call, mapped to their handlers.
        val methodMap: MutableMap<String, JsHandler> = LinkedHashMap()
        // Places native overlay views over the page. The argument lists render items, and the web
        // view's own custom arguments hold per-item data keyed by item name. No result is sent
        // back through the callback.
        methodMap.put("getHMASMarkInfo", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetHMASMarkInfo")
            AppLog.d(TAG, "JSBridgeKey: GetHMASMarkInfo: webview.customArguments: " + hogeWebView?.getCustomArguments())
            AppLog.d(TAG, "getHMASMarkInfo -- " + customArguments)
            val colorRenderItemList = JsonUtils.fromJson(
                customArguments ?: "",
                RenderBean::class.java
            )

            if (hogeWebView != null) {
                // This shadows the lambda parameter: from here on, customArguments is the web
                // view's stored arguments, not the page's, and it defaults to an empty JSON
                // object.
                val customArguments = if (hogeWebView.getCustomArguments() != null) {
                    hogeWebView.getCustomArguments()
                } else {
                    "{}"
                }
                val jsonObject = JSONObject(customArguments)
                val context = hogeWebView.getContext()

                var imageRenderIndex = -1
                // First pass: collects one image model per "image" item, in item order, so the
                // whole list can go to every created view. optString gives "" for a missing name.
                val imageRenderList = ArrayList<ImageRenderModel?>()
                for (item in colorRenderItemList) {
                    if ("image" == item.type) {
                        val renderModelText = jsonObject.optString(item.name)
                        val imageRenderModel = JsonUtils.fromJson<ImageRenderModel?>(
                            renderModelText,
                            ImageRenderModel::class.java
                        )
                        imageRenderList.add(imageRenderModel)
                    }
                }
                // Second pass. imageRenderIndex rises only on image items, so it is that item's
                // index in imageRenderList: for items [text, image, image] the indices passed are
                // -1, 0 and 1.
                for (item in colorRenderItemList) {
                    val density = DisplayUtils.getScale(context)
                    if ("image" == item.type) {
                        imageRenderIndex++
                    }
                    val position = item.position
                    if (position != null) {
                        // Width is truncated, while height and top are rounded up and left is kept
                        // fractional. With a scale of 2.75, a width and height of 10 give 27 and
                        // 28, and a left and top of 3 give 8.25 and 9.0.
                        val width = if (position.width == null) 0 else (position.width!!.toFloat() * density).toInt()
                        var height = 0
                        if (position.height != null) {
                            height = ceil((position.height!!.toFloat() * density).toDouble()).toInt()
                        }
                        val left = if ((position.left == null)) 0f else (position.left!!.toDouble() * density).toFloat()
                        val top = if ((position.top == null)) 0f else ceil(position.top!!.toDouble() * density).toFloat()
                        // Items without a position, or whose scaled width or height is 0, get no
                        // view.
                        if (width != 0 && height != 0) {
                            val view: View? = RenderViewFactory.createView(
                                hogeWebView,
                                item,
                                jsonObject,
                                imageRenderIndex,
                                JsonUtils.toJson(imageRenderList),
                                width,
                                height
                            )
                            if (view != null) {
                                // The overlay change is posted to the web view's message queue, so
                                // it runs on the UI thread after this handler returns. height is a
                                // captured var, so the change below also affects the value logged
                                // and applied.
                                hogeWebView.post {
                                    // Double.toInt clamps, so a scaled height beyond the Int range
                                    // arrives as Int.MAX_VALUE. That height is shown as 1 pixel.
                                    if (height == Int.MAX_VALUE) {
                                        height = 1
                                    }
                                    AppLog.d(TAG, "添加视图:   view=" + view + " left=" + left + ", top=" + top + ", width=" + width + ", height=" + height)
                                    // A view without a parent is new and is added as an overlay. A
                                    // view that already has a parent is moved with translations
                                    // and resized through its existing layout params.
                                    if (view.getParent() == null) {
                                        hogeWebView.addOverlayView(
                                            view,
                                            OverlayParams(left, top, width, height)
                                        )
                                    } else {
                                        // 视图已存在，更新其参数和布局
                                        view.setTranslationY(top)
                                        view.setTranslationX(left)
                                        view.getLayoutParams().width = width
                                        view.getLayoutParams().height = height
                                        view.requestLayout()
                                        view.invalidate()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
        methodMap.put("getSystemInfo", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetSystemInfo")
            // Wraps the framework info JSON as the deviceInfo field, for example
            // {"deviceInfo":{...}}.
            callback.onResult("{\"deviceInfo\":" + CommonMethods.getFrameworkInfoJson() + "}")
        })
        methodMap.put("getHMASUserInfo", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetHMASUserInfo")
            var jsonObject: JSONObject
            // An unparsable or null argument falls back to an empty object, which means no login
            // is required.
            try {
                jsonObject = JSONObject(customArguments)
            } catch (e: Exception) {
                jsonObject = JSONObject()
                AppLog.d(TAG, "JSBridgeKey: GetHMASUserInfo " + customArguments)
            }
            // Only needlogin "1" with an empty token opens the login page. Any other value, or an
            // existing token, answers at once with the current user info.
            if (jsonObject.has("needlogin")) {
                if (jsonObject.getString("needlogin") == "1") {
                    if (CommonMethods.getUserToken().isEmpty()) {
                        CommonMethods.openLoginPage()

                        // The observer answers the page once, on the first true value, and then
                        // removes itself. A false or null value leaves it registered and the page
                        // waiting.
                        AppFramework.getLoginStatus().observeForever(object : Observer<Boolean?> {
                            override fun onChanged(value: Boolean?) {
                                if (value != null) {
                                    if (value) {
                                        callback.onResult(userInfoResult)
                                        AppFramework.getLoginStatus().removeObserver(
                                            this
                                        )
                                    }
                                }
                            }
                        })
                        // Skips the immediate answer below, so the page's reply comes only from
                        // the observer.
                        return@JsHandler
                    }
                }
            }
            callback.onResult(userInfoResult)
        })
        methodMap.put("getUserInfo", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetUserInfo")
            callback.onResult(userInfoResult)
        })
        methodMap.put("getLocation", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetLocation")
            // Runs on GlobalScope's default dispatcher and switches to Main to answer. An empty
            // location sends no answer at all.
            GlobalScope.launch {
                val location = CommonMethods.getLocation()
                if (location.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        callback.onResult(location)
                    }
                }
            }
        })
        methodMap.put("openMapAndNavigation", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_openMapAndNavigation " + customArguments)
            // Parse errors fall back to an empty object. The popup uses the web view's context,
            // and no result is sent.
            if (hogeWebView != null) {
                var jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(customArguments)
                } catch (e: Exception) {
                    jsonObject = JSONObject()
                    AppLog.d(TAG, "JSBridgeKey: JS_openMapAndNavigation " + customArguments)
                }
                CommonMethods.showNavigationSelectPopup(hogeWebView.getContext(), jsonObject)
            }
        })
        methodMap.put("getRequestHeader", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetRequestHeader")
            callback.onResult(CommonMethods.getFrameworkInfoJson())
        })
        methodMap.put("goBack", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GoBack")
            // Without a web view the page gets "false". Otherwise it gets "true" after goBack,
            // whether or not there was history to go back to.
            if (hogeWebView == null) {
                callback.onResult("false")
                return@JsHandler
            }
            hogeWebView.getIWebView().goBack()
            callback.onResult("true")
        })
        methodMap.put("goRoot", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GoRoot")
            // The answer is whatever Router.open returns, turned into a string.
            callback.onResult(Router.open("popRoot", context).toString())
        })
        methodMap.put("goAbort", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GoAbort")
            if (hogeWebView == null) {
                callback.onResult("false")
                return@JsHandler
            }
            // Only a web view whose context is itself an Activity can close its screen. Any other
            // context answers "false".
            if (hogeWebView.getContext() is Activity) {
                val activity = hogeWebView.getContext() as Activity
                activity.finish()
                callback.onResult("true")
            } else {
                callback.onResult("false")
            }
        })

        methodMap.put("goLogin", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GoLogin")
            CommonMethods.openLoginPage()
            // Answers "true" as soon as the login page is asked to open, not after login.
            callback.onResult("true")
        })

        methodMap.put("linkTo", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: LinkTo")
            // The argument must be JSON object text; a parse error is not caught here.
            val params = JSONObject(customArguments)
            val link: String
            // outlink takes priority when both keys are present. With neither key, the page gets
            // the error string and nothing opens.
            if (params.has("outlink")) {
                link = params.getString("outlink")
            } else {
                if (!params.has("innerLink")) {
                    callback.onResult("error: without argument [outlink]")
                    return@JsHandler
                }
                link = params.getString("innerLink")
            }
            CommonMethods.openRoute(link)
            callback.onResult("true")
        })
        methodMap.put("hmasCommentText", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: LinkTo")
            // JSONObject.get throws for a missing key, so id, title, moduleId and comment_id must
            // all be present. The four values are re-serialized as one JSON string under
            // commentParams.
            val params = JSONObject(customArguments)
            if (hogeWebView != null && hogeWebView.getContext() != null) {
                CommonMethods.openCommentPage(
                    hogeWebView.getContext(),
                    mutableMapOf<String, Any>(
                        "commentParams" to JsonUtils.toJson(
                            mapOf(
                                "id" to params.get("id"),
                                "title" to params.get("title"),
                                "moduleId" to params.get("moduleId"),
                                "comment_id" to params.get("comment_id")
                            )
                        )
                    )
                )
            }
        })

        methodMap.put("requestApi", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: RequestApi")
            val params = JSONObject(customArguments)
            // Defaults: an empty url, method GET and an empty params object.
            val url = if ((params.has("url"))) params.getString("url") else ""
            val method = if (params.has("method")) params.getString("method") else "GET"
            val requestParams =
                if (params.has("params")) params.getJSONObject("params") else JSONObject()

            // Success passes the response data straight to the page, while any failure is answered
            // with an empty string.
            CommonMethods.sendRequest(url, method, requestParams,
                { data -> callback.onResult(data) }, { e -> callback.onResult("") }
            )
        })
        methodMap.put("getFontPath", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: GetFontPath")
            val params = JSONObject(customArguments)
            // A missing names key, or one that is not an array, answers "". Otherwise only names
            // with a non-blank font value are included, each mapped to a file URL of its font
            // file.
            if (params.has("names") && params.get("names") is JSONArray) {
                val names = params.getJSONArray("names")
                val fontPaths = JSONObject()
                var found = false
                for (i in 0 until names.length()) {
                    val key = names.getString(i)
                    if (!CommonMethods.getFontValue(key).isBlank()) {
                        fontPaths.put(key, "file://" + CommonMethods.getFontFilePath(CommonMethods.getFontValue(key)))
                        found = true
                    }
                }
                callback.onResult(if (found) fontPaths.toString() else "{}")
            } else {
                callback.onResult("")
            }
        })
        methodMap.put("navigationToShare", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: RequestShare")
            if (hogeWebView != null) {
                val shareRequest = JsonUtils.fromJson<ShareRequest>(customArguments, ShareRequest::class.java)
                // The share page opens from the startup context, and the page is answered with ""
                // right away.
                CommonMethods.openSharePage(context, shareRequest.toMap())
                callback.onResult("")
            }
        })
        methodMap.put("requestShareTo", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: RequestShareTo")
            if (hogeWebView != null) {
                val shareRequest = JsonUtils.fromJson<ShareRequest>(customArguments, ShareRequest::class.java)
                // The share goes through the current activity, not the web view's context, and
                // posters are left out. The page gets one of two fixed message strings for success
                // or failure.
                val activity: Activity = AppActivityManager.instance().currentActivity()
                CommonMethods.shareContent(
                    activity,
                    shareRequest.toMapWithoutPosters(),
                    { callback.onResult("分享成功") },
                    { e -> callback.onResult("分享失败") }
                )
            }
        })
        methodMap.put("shareTo", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: ShareTo")
            // The callback is stored before the null check, so each call replaces shareToCallback,
            // even one without a web view. This handler never answers through it.
            shareToCallback = callback
            if (hogeWebView == null) {
                return@JsHandler
            }
            val mXUShareRequest =
                JsonUtils.fromJson<MXUShareRequest>(customArguments, MXUShareRequest::class.java)
            // Control mode: when showShareButton or updateShareData is present, the call only
            // changes share state and never opens a share page.
            if (mXUShareRequest.showShareButton != null || mXUShareRequest.updateShareData != null) {
                if (mXUShareRequest.showShareButton != null) {
                    // Broadcasts true only when showShareButton is "1"; any other value hides the
                    // button.
                    EventBus.get(
                        "webShareButtonVisible",
                        Boolean::class.java,
                        null
                    ).post(
                        "1" == mXUShareRequest.showShareButton
                    )
                }
                if ("1" == mXUShareRequest.updateShareData) {
                    // The data is remembered for this web view, so a later plain shareTo call from
                    // the same page shares it. Because the map is weak, the entry goes away once
                    // the web view is no longer referenced.
                    mShareRequests[hogeWebView] = mXUShareRequest
                    EventBus.get(
                        "webUpdateShareData",
                        MXUShareRequest::class.java,
                        null
                    ).post(
                        mXUShareRequest
                    )
                }
                return@JsHandler
            }

            // Share mode: data stored by an earlier update for this web view takes precedence over
            // the request just received.
            var shareRequest = mShareRequests[hogeWebView]
            if (shareRequest == null) {
                shareRequest =
                    mXUShareRequest // 如果本页面没有更新过分享数据，则直接使用传入的 mXUShareRequest
            }

            val json = shareRequest.toMapWithoutPosters()
            val activity: Activity = AppActivityManager.instance().currentActivity()

            CommonMethods.openSharePage(
                activity,
                json
            )
        })
        methodMap.put("onShareSuccess", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: ShareTo")
            // Only stores the callback for other code to call. No answer is sent here.
            onShareSuccess = callback
        })
        methodMap.put("hmasLikes", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: HMASLike")
            if (hogeWebView != null) {
                // The like, unlike, collect and uncollect handlers share one pattern: the raw
                // argument goes to CommonMethods, and its result reaches the page through
                // toString. Nothing happens without a web view.
                CommonMethods.likes(customArguments) { result -> callback.onResult(result.toString()) }
            }
        })
        methodMap.put("hmasCancelLikes", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: HMASCancelLike")
            if (hogeWebView != null) {
                CommonMethods.cancelLikes(customArguments) { result -> callback.onResult(result.toString()) }
            }
        })
        methodMap.put("hmasCollect", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: HMASCollect")
            if (hogeWebView != null) {
                CommonMethods.collect(customArguments) { result -> callback.onResult(result.toString()) }
            }
        })
        methodMap.put("hmasCancelCollect", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: HMASCancelCollect")
            if (hogeWebView != null) {
                CommonMethods.cancelCollect(customArguments) { result -> callback.onResult(result.toString()) }
            }
        })
        methodMap.put("makeCall", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_MakeCall")
            if (hogeWebView != null) {
                // ACTION_DIAL opens the dialer with the number filled in, so no call is placed
                // directly. An empty argument, invalid JSON or a missing tel key does nothing.
                if (customArguments.isNotEmpty()) {
                    try {
                        val params = JSONObject(customArguments)
                        if (params.has("tel")) {
                            val uri = Uri.parse("tel:" + params.getString("tel"))
                            val intent = Intent("android.intent.action.DIAL", uri)
                            val webViewContext = hogeWebView.getContext()
                            webViewContext?.startActivity(intent)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        methodMap.put("goToCamera", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_GoToCamera")
            if (hogeWebView != null) {
                // deviceFront stays "" when the argument is blank or has no deviceFront key,
                // because getString throws and the exception is caught.
                var deviceFront = ""
                try {
                    if (!customArguments.isBlank()) {
                        deviceFront = JSONObject(customArguments).getString("deviceFront")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                GlobalScope.launch {
                    val result = CommonMethods.checkCameraPermission(deviceFront)
                    // An empty result sends no answer. A non-empty one is delivered on the main
                    // thread.
                    if (result.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            callback.onResult(result)
                        }
                    }
                }
            }
        })
        methodMap.put("chooseImage", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_ChooseImage")
            if (hogeWebView != null) {
                // The count defaults to 1 when the argument is blank or lacks an integer count.
                var count = 1
                try {
                    if (!customArguments.isBlank()) {
                        count = JSONObject(customArguments).getInt("count")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Same pattern as the camera handler: selection runs in a coroutine, and only a
                // non-empty result is answered on Main.
                GlobalScope.launch {
                    val result = CommonMethods.selectImages(count)
                    if (result.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            callback.onResult(result)
                        }
                    }
                }
            }
        })
        methodMap.put("chooseVideo", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_ChooseVideo")
            if (hogeWebView != null) {
                GlobalScope.launch {
                    val result = CommonMethods.selectVideo()
                    if (result.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            callback.onResult(result)
                        }
                    }
                }
            }
        })
        methodMap.put("startRecord", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: StartRecord")
            // Needs a top activity for the permission request. If there is none, the page gets no
            // answer.
            val activity = AppActivityManager.getTopActivity()
            if (activity != null) {
                CommonMethods.requestMicrophonePermission(activity) { result -> callback.onResult(result) }
            }
        })
        methodMap.put("stopRecord", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: StopRecord")
            // The top activity is only checked here, not passed to stopRecording.
            if (AppActivityManager.getTopActivity() != null) {
                CommonMethods.stopRecording { result -> callback.onResult(result) }
            }
        })
        methodMap.put("hideTopView", JsHandler { hogeWebView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: HideTopView")
            try {
                val params = JSONObject(customArguments)
                if (params.has("isShow")) {
                    val isShow = params.getString("isShow")
                    val bundle = Bundle()
                    // isShow "1" is posted as hideTopView true. The bundle also carries the web
                    // view's hashCode, or 0 when there is none, so receivers can tell which page
                    // sent it.
                    bundle.putBoolean("hideTopView", isShow == "1")
                    bundle.putInt("webViewHashCode", hogeWebView?.hashCode() ?: 0)
                    EventBus.get("webTopNavigationVisible", Bundle::class.java, null).post(bundle)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        methodMap.put("previewImage", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: PreviewImage")
            val images = JSONArray()
            try {
                val params = JSONObject(customArguments)
                val urls = params.optJSONArray("urls")
                if (urls != null) {
                    // Blank URLs are skipped. urls ["a","","b"] yields [{"url":"a"},{"url":"b"}],
                    // and the index is passed through unchanged.
                    for (i in 0 until urls.length()) {
                        val url = urls.optString(i)
                        if (!url.isBlank()) {
                            val image = JSONObject()
                            image.put("url", urls.optString(i))
                            images.put(image)
                        }
                    }
                }
                // index is required: when it is missing, getInt throws, the catch swallows it and
                // no browser opens. The images array text is added to the route query without
                // encoding.
                val index = params.getInt("index")
                if (images.length() > 0) {
                    Router.open("hmas://tuji/f_photo_browser?index=" + index + "&images=" + images, context)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
        methodMap.put("scanQRCode", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_ScanQRCode")
            try {
                // The page gets scanSuccess "0" for an empty scan and "1" otherwise, for example
                // {"scanSuccess":"1","resultStr":"abc"}. The shared scan callback is cleared once
                // the page has been answered.
                CommonMethods.getScanQRCode { result ->
                    val scanResult = JSONObject()
                    scanResult.put("scanSuccess", if (result.isEmpty()) "0" else "1")
                    scanResult.put("resultStr", result)
                    callback.onResult(scanResult.toString())
                    ScanCallbackHolder.setCallback(null)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
        methodMap.put("sendHMASStatisticsData", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_SendHMASStatisticsData")
            // Forwards the raw argument and sends no answer.
            StatisticsHelper.send(context, customArguments)
        })
        methodMap.put("unifyPay", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_UnifyPay")
            try {
                // The current time in milliseconds becomes the EventBus key for this payment. The
                // pay request carries the same key, and the result JSON comes back under it.
                val payKey = System.currentTimeMillis().toString()
                val activity = AppActivityManager.getTopActivity()
                if (activity != null) {
                    // The observer is registered before pay starts and is tied to the top activity
                    // as a LifecycleOwner. If there is no top activity, the payment still starts
                    // but nothing listens for its result.
                    EventBus.get(payKey, JSONObject::class.java, null)
                        .observe(activity as LifecycleOwner, Observer { json: JSONObject? ->
                            if (json != null) {
                                AppLog.d(TAG, json.toString())
                                callback.onResult(json.toString())
                            }
                        })
                }
                PayManager.pay("unify", PayRequest(payKey, customArguments))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
        methodMap.put("sendHMASStatisticsData", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_SendHMASStatisticsData")
            StatisticsHelper.send(context, customArguments)
        })
        methodMap.put("playVoice", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_PlayVoice")
            try {
                val params = JSONObject(customArguments)
                AppLog.d(TAG, "JSBridgeKey: JS_PlayVoice---->" + params)
                // Without a url nothing plays. AudioPlayer is initialized lazily on first use,
                // with the startup context.
                if (params.has("url")) {
                    val url = params.optString("url")
                    if (!AudioPlayer.isInitialized()) {
                        AudioPlayer.initialize(context)
                    }
                    val audio = Audio()
                    // Each call replaces the playlist with a single track whose id is the current
                    // time, then plays that track at index 0.
                    val audioId = System.currentTimeMillis().toString()
                    audio.url = url
                    audio.id = audioId
                    AudioPlayer.getInstance().updateMusicList(audioId, listOf(audio))
                    AudioPlayer.getInstance().playIndex(0)
                    AudioPlayer.getInstance().setSecondaryStatusListener { state ->
                        // 5: playback finished
                        if (state == AudioServer.STATUS_COMPLETED) {
                            AudioPlayer.getInstance().stop()
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
        methodMap.put("pauseVoice", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_PauseVoice")
            try {
                // The argument is not used, but it must still parse as JSON: invalid text throws
                // before pause and is caught, so nothing is paused.
                val params = JSONObject(customArguments)
                AppLog.d(TAG, "JSBridgeKey: JS_PauseVoice----->" + params)
                if (!AudioPlayer.isInitialized()) {
                    AudioPlayer.initialize(context)
                }
                AudioPlayer.getInstance().pause()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
        methodMap.put("saveImage", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_SaveImage")
            // Every path answers {"success":"1"} or {"success":"0"}, with the JSON value as a
            // string.
            val activity: Activity = AppActivityManager.instance().currentActivity()
            if (!PermissionSettings.hasPermissions(activity, PermissionSettings.storagePermissions())) {
                val currentActivity: Activity = AppActivityManager.instance().currentActivity()
                // When storage permission is missing, an explanatory dialog comes before the
                // system request. Cancelling answers 0 without asking the system.
                PermissionDialog.show(currentActivity, PermissionSettings.storagePermissions(), object : PermissionDialog.Listener {
                    override fun onConfirm() {
                        GlobalScope.launch {
                            // Asks once; a refusal answers the page with success 0.
                            val granted = CommonMethods.requestImageStoragePermission()
                            // The answer, and saving after a grant, happen back on the main
                            // thread.
                            withContext(Dispatchers.Main) {
                                if (granted) {
                                    CommonMethods.saveImage(customArguments, context, callback = { success: Boolean ->
                                        callback.onResult("{\"success\":\"" + (if (success) 1 else 0) + "\"}")
                                    })
                                } else {
                                    callback.onResult("{\"success\":\"0\"}")
                                }
                            }
                        }
                    }

                    override fun onCancel() {
                        callback.onResult("{\"success\":\"0\"}")
                    }
                })
            } else {
                // With permission already granted, the image is saved at once.
                CommonMethods.saveImage(customArguments, context, callback = { success: Boolean ->
                    callback.onResult("{\"success\":\"" + (if (success) 1 else 0) + "\"}")
                })
            }
        })
        methodMap.put("realNameAction", JsHandler { webView, customArguments, callback ->
            AppLog.d(TAG, "JSBridgeKey: JS_realNameAction----->" + customArguments)
            try {
                val json = JSONObject(customArguments)
                val userInfoStr = CommonMethods.getUserInfo()
                val user = JSONObject()
                // Only when user info is already stored: a non-empty token argument is written
                // into it as dh_access_token, and the result is saved again. No answer is sent.
                if (!userInfoStr.isNullOrEmpty()) {
                    val userObject = JSONObject(userInfoStr)
                    val token = json.optString("token")
                    if (token.isNotEmpty()) {
                        userObject.put("dh_access_token", token)
                    }
                    CommonMethods.saveUserInfo(userObject.toString())
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })

        // For companyId 7, appId 3, version 2.1 and build 40, the user agent is the first fixed
        // prefix plus _7, a space, then the second fixed prefix plus _3_2.1_40. If the model or
        // basicInfo is null, init receives null.
        val model = AppFramework.getMainJsonModel()
        var userAgent: String? = null
        if (model != null) {

            val basicInfo = model.basicInfo
            if (basicInfo != null) {
                userAgent = ("m2oSmartCity_"
                        + basicInfo.companyId)
                userAgent =
                    userAgent + " " + "LINGXI" + '_' + basicInfo.appId + '_' + basicInfo.appVersion + '_' + basicInfo.buildNumber
            }
        }
        // The cast assumes the startup context is the Application itself; any other context type
        // throws here.
        hogeWebViewClient.init(
            (context as Application),
            userAgent,
            DefaultWebViewImpl::class.java,
            DefaultWebViewConfig(),
            methodMap
        )
        return hogeWebViewClient
    }

    /**
     * App Startup initializes ConfigCenterInitializer before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
         return listOf(ConfigCenterInitializer::class.java)
    }

    companion object {
        /**
         * Replaced on every shareTo call, so only the most recent page's callback is kept.
         */
        var shareToCallback: JsCallback? = null
        /**
         * Set only by onShareSuccess calls, with the latest call winning.
         */
        var onShareSuccess: JsCallback? = null
        /** The share data that each page last updated, by its web view. */
        private val mShareRequests = WeakHashMap<HogeWebView, MXUShareRequest>()

        /**
         * Creates a temporary WebView just to read the platform default user agent, stores it and
         * destroys the view at once.
         */
        private fun getWebUserAgent(context: Context) {
            val webView: WebView = WebView(context)
            val webSettings = webView.getSettings()
            val userAgent = webSettings.getUserAgentString()
            UserAgentStore.setUserAgent(userAgent)
            webView.destroy()
        }
    }
}
