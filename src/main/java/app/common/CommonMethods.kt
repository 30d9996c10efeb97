/*
 * Static helpers that let web and Dart pages drive native work: permission-gated actions, media
 * picking, sharing, image saving, navigation intents, stored user and language data, and
 * configuration lookups. Permission-gated paths check with PermissionSettings first and ask only
 * when something is missing, through PermissionUtils with a rationale dialog or through
 * PermissionRequester. Suspend functions wrap callback-based pickers, permission prompts and
 * location requests in suspendCoroutine; a small callback class resumes each continuation with a
 * String or Boolean. User data, token and language choice are read from SpUtils keys starting with
 * "flutter.", and configuration comes from FrameworkConfig and its configCache. Shared singletons
 * tie calls together: AudioRecorder links startRecording to stopRecording, and
 * HogeWebViewInitializer's share callbacks are answered and cleared by onShareComplete.
 */
package app.common

import logging.AppLog
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import bd.BitmapLoader
import tools.ImageEncoder
import utils.JsonUtils
import permission.PermissionSettings
import utils.StringResolver
import com.bumptech.glide.Glide
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.R
import com.luck.picture.lib.entity.LocalMedia
import com.zenbefen.android.lib_base.base.BaseApplication
import permission.AppSettingsIntent
import kotlin.coroutines.Continuation
import java.util.concurrent.atomic.AtomicReference
import lb.LocationInfo
import org.json.JSONException
import qa.NewsShareType
import qa.ShareContentType
import qa.ShareManager
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.io.IOException
import vc.Observer
import activity.AppActivityManager
import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import calendar.CalendarEvent
import calendar.CalendarManager
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.comp_webview.startup.HogeWebViewInitializer
import com.zenbefen.android.lib_architecture.framework.FileConverter
import com.zenbefen.android.lib_architecture.framework.FrameworkConfig
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.DeviceInfo
import com.zenbefen.android.lib_architecture.model.LanguageList
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionResult
import databinding.DialogVersionUpdateBinding
import vc.RequestSource
import download.Downloader
import wc.DownloadRequest
import downloadtask.DownloadTarget
import be.FlutterBridge
import imageengine.ImageEngines
import java.io.BufferedReader
import java.io.InputStreamReader
import com.google.gson.JsonObject
import jsontree.asText
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import link.LinkUtils
import location.LocationManager
import com.luck.picture.lib.config.SelectMimeType
import network.ApiClient
import com.alibaba.android.arouter.launcher.ARouter
import permission.PermissionRequester
import com.luck.picture.lib.basic.PictureSelector
import io.reactivex.rxjava3.core.Observable
import router.Router
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.BitmapCodec
import storage.SpUtils
import vb.PageTransition
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import util.DisplayUtils
import utils.DeviceUtils
import utils.FileUtils
import utils.ToastUtils
import viewext.goneIf

/**
 * 通用方法类。
 */
class CommonMethods {
    companion object {
        /**
         * Log tag used by encodeFileToBase64 and PermissionResultCallback; most other methods pass
         * the literal "CommonMethods" instead.
         */
        private const val TAG = "CommonMethods"

        /**
         * 加载 global 资源图片。
         */
        fun loadGlobalImage(imageName: String): Bitmap? {
            // Reads from the assets folder "images/global/", not from a downloaded style
            // directory; ShareModelBuilder uses this only when no style directory is set. A
            // missing asset (IOException) and bytes that decodeStream cannot turn into a bitmap
            // both come back as null.
            return try {
                // `use` closes the asset stream whether decoding returns a bitmap, returns null or
                // throws.
                BaseApplication.getInstance().assets.open("images/global/$imageName").use {
                    BitmapFactory.decodeStream(it)
                }
            } catch (e: IOException) {
                null
            }
        }

        /**
         * 将文件内容编码为 Base64 字符串。
         */
        fun encodeFileToBase64(filePath: String?): String {
            // Null and empty paths give "" without touching the file system, so a caller cannot
            // tell them apart from a missing file or a read error, which also give "".
            if (filePath.isNullOrEmpty()) return ""
            return try {
                val file = File(filePath)
                // isFile is false both for a directory and for a path that does not exist, and
                // both give "". Base64.DEFAULT splits the output into lines, so the text holds
                // newline characters.
                if (file.isFile) {
                    val imageData = file.readBytes()
                    Base64.encodeToString(imageData, Base64.DEFAULT)
                } else {
                    ""
                }
            } catch (e: Exception) {
                // Read failures of any Exception type end here: the path is logged and "" is
                // returned, the same value as for an empty path.
                AppLog.log(TAG, "文件不存在 path-->$filePath")
                ""
            }
        }

        /** Answers the web page's waiting shareTo and onShareSuccess, each once, with the outcome. */
        private fun onShareComplete(success: Boolean) {
            // Both waiting callbacks get the same text, one of two fixed strings, so the web page
            // has to compare against those exact strings.
            val outcome = if (success) "分享成功" else "分享失败"
            // The ?. calls skip a callback that is already null, so this is harmless when no page
            // is waiting.
            HogeWebViewInitializer.shareToCallback?.onResult(outcome)
            HogeWebViewInitializer.onShareSuccess?.onResult(outcome)
            // Clearing comes after both calls. A second onShareComplete then finds both fields
            // null and sends nothing.
            HogeWebViewInitializer.shareToCallback = null
            HogeWebViewInitializer.onShareSuccess = null
        }

        /**
         * 录音权限检查回调
         */
        private fun showRecordingPermissionTip(
            transActivity: UtilsTransActivity,
            shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            // Rationale dialog for the recording request. Agree calls again(true) and the request
            // goes on. Cancel, back and a touch outside call again(false) and the request is
            // dropped. The buttons dismiss the dialog without cancelling it, so each way out
            // reaches again exactly once.
            AlertDialog.Builder(transActivity)
                .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
                .setMessage(StringResolver.resolve(R.string.hmas_apply_recording_storage_permissions_tip) )
                .setPositiveButton(
                    StringResolver.resolve(R.string.hmas_agree)
                ) { dialog: DialogInterface, which: Int ->
                    shouldRequest.again(true)
                }
                .setNegativeButton(
                    StringResolver.resolve(R.string.hmas_cancel)
                ) { dialog: DialogInterface?, which: Int ->
                    shouldRequest.again(false)
                }
                .setOnCancelListener { shouldRequest.again(false) }
                .show()
        }

        /**
         * 麦克风权限检查
         */
        fun requestMicrophonePermission(
            activity: Activity,
            callback: (String) -> Unit
        ) {

            // This array is used only for the up-front check and for the denied-forever tip. The
            // request itself names the "MICROPHONE" permission group.
            val permissions: Array<String> = PermissionSettings.microphonePermissions()

            if (!PermissionSettings.hasPermissions(activity, permissions)) {
                // callback is called only with "true", and only after permission is granted. On
                // denial it is not called at all.
                PermissionUtils
                    .permission("MICROPHONE")
                    .rationale { transActivity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                        showRecordingPermissionTip(transActivity, shouldRequest)
                    }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        if (isAllGranted) {
                            // The caller hears "true" before the recorder is prepared. Both happen
                            // on the path where permission was just granted and on the path where
                            // it was already held.
                            callback.invoke("true")
                            startRecording()
                        } else {
                            // A plain denial does nothing, so the system prompt can appear again
                            // next time. A permanent denial shows a tip and opens the app's
                            // settings page.
                            if (deniedForever.isNotEmpty()) {
                                AppLog.debugTagged("CommonMethods", "前往系统设置")
                                ToastUtils.showText(PermissionRequester.getDeniedTip(activity, permissions))
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    }
                    .request()
            } else {
                callback.invoke("true")
                startRecording()
            }
        }

        /**
         * Prepares the process-wide AudioRecorder tied to the application context. stopRecording
         * later gets the same instance through getInstance, so it must run after this.
         */
        fun startRecording() {
            AudioRecorder.getInstance(
                BaseApplication.instance
            ).prepare()
        }

        /**
         * 相机权限检查回调
         */
        private fun showCameraPermissionTip(
            transActivity: UtilsTransActivity,
            shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            // Same three outcomes as the recording rationale dialog, with camera-specific text:
            // agree calls again(true), and cancel or dismissal calls again(false).
            AlertDialog.Builder(transActivity)
                .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
                .setMessage(StringResolver.resolve(R.string.hmas_apply_camera_permissions_tip) )
                .setPositiveButton(
                    StringResolver.resolve(R.string.hmas_agree)
                ) { dialog: DialogInterface, which: Int ->
                    shouldRequest.again(true)
                }
                .setNegativeButton(
                    StringResolver.resolve(R.string.hmas_cancel)
                ) { dialog: DialogInterface?, which: Int ->
                    shouldRequest.again(false)
                }
                .setOnCancelListener { shouldRequest.again(false) }
                .show()
        }

        /**
         * 保存用户信息到共享首选项
         */
        fun saveUserInfo(data: String) {
            // getUserInfo reads the same key back. The "flutter." prefix has to match on every
            // side that shares this storage.
            SpUtils.putString("flutter.hmas_userInfo", data)
        }

        /**
         * 获取用户令牌
         */
        fun getUserToken(): String {
            // An empty result means no logged-in user. reportTaskTrigger returns early on it, and
            // getUserInfo copies it into the user JSON as it is.
            return SpUtils.getString("flutter.hmas_token")
        }

        /**
         * 获取用户信息，并附带用户令牌
         */
        fun getUserInfo(): String? {
            // If nothing is stored, the stored value goes back unchanged and no token is added.
            var userInfo: String? = SpUtils.getString("flutter.hmas_userInfo")
            var jsonObject = org.json.JSONObject()
            if (userInfo != null && userInfo.isNotEmpty()) {
                // Text that is not valid JSON makes this constructor throw JSONException, which is
                // not caught here and reaches the caller.
                jsonObject = org.json.JSONObject(userInfo)
                val token = getUserToken()
                // The same token goes under two keys. Example: stored {"name":"a"} with token "t"
                // gives {"name":"a","Member-User-Authorization":"t","userTokenKey":"t"}.
                jsonObject.put("Member-User-Authorization", token)
                jsonObject.put("userTokenKey", token)
                userInfo = jsonObject.toString()
            }
            return userInfo
        }

        /**
         * 相机权限检查
         */
        suspend fun checkCameraPermission(deviceFront: String?): String {
            // Whatever activity is on top when the call starts is used for the check, the denied
            // tip and the camera, so the result belongs to that screen.
            val context: Activity = AppActivityManager.instance().currentActivity()
            val permissions = arrayOf(Manifest.permission.CAMERA)
            // Without permission, the request is started and the function returns "false" at once.
            // Granting later does not open the camera within this call.
            return if (!PermissionSettings.hasPermissions(
                    context,
                    permissions
                )
            ) {
                PermissionUtils
                    .permission(*permissions)
                    .rationale { transActivity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                        showCameraPermissionTip(transActivity, shouldRequest)
                    }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        if (!isAllGranted) {
                            if (deniedForever.isNotEmpty()) {
                                AppLog.debugTagged("CommonMethods", "前往系统设置")
                                ToastUtils.showText(
                                    PermissionRequester.getDeniedTip(
                                        context,
                                        permissions
                                    )
                                )
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    }
                    .request()
                "false"
            } else {
                // 使用suspendCoroutine处理异步回调
                suspendCoroutine<String> { continuation ->
                    PictureSelector.create(AppActivityManager.instance().currentActivity())
                        .openCamera(SelectMimeType.ofImage())
                        .isCameraAroundState("1" == deviceFront)
                        .forResult(ImageSelectCallback(continuation))
                }
            }
        }

        /**
         * 选择图片，无权限时先申请权限
         */
        suspend fun selectImages(count: Int): String {
            // Checks and requests the permissions from imageStoragePermissions(). The request goes
            // to the activity that is current at that moment.
            val currentActivity = AppActivityManager.instance().currentActivity()
            if (!PermissionSettings.hasPermissions(currentActivity, PermissionSettings.imageStoragePermissions())) {
                // ChooseImagePermissionCallback is given count, so whatever it does after the user
                // answers can use the same selection limit.
                PermissionRequester.request(
                    AppActivityManager.instance().currentActivity(),
                    PermissionSettings.imageStoragePermissions(),
                    ChooseImagePermissionCallback(count)
                )
                // This marker differs from selectVideo's "no permission". Callers that compare the
                // returned text must check for each one separately.
                return "no access permission"
            }
            // The picker opens only when permission is already held at call time.
            return openImageGallery(count)
        }

        /**
         * Suspends until ImagePickJsonCallback resumes the continuation. The gallery allows from 1
         * to count images. Permission is not checked here, so selectImages is the entry point that
         * checks first.
         */
        suspend fun openImageGallery(count: Int): String {
            // The continuation may be resumed only once; a second resume throws
            // IllegalStateException. The callback class has to resume exactly once, whether the
            // user picks or cancels.
            return suspendCoroutine { continuation ->
                PictureSelector.create(AppActivityManager.instance().currentActivity())
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(ImageEngines.create())
                    .setMaxSelectNum(count)
                    .setMinSelectNum(1)
                    .forResult(ImagePickJsonCallback(continuation))
            }
        }

        /**
         * Like selectVideo's picker but without a permission check, and the result is built by
         * VideoPickPerItemCallback instead of VideoPickJsonCallback. Exactly one video is allowed.
         */
        suspend fun openVideoGallery(): String {
            return suspendCoroutine { continuation ->
                PictureSelector.create(AppActivityManager.instance().currentActivity())
                    .openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(ImageEngines.create())
                    .setMaxVideoSelectNum(1)
                    .setMinVideoSelectNum(1)
                    .forResult(VideoPickPerItemCallback(continuation))
            }
        }

        /**
         * 选择视频，无权限时先申请权限
         */
        suspend fun selectVideo(): String {
            // Same pattern as selectImages with videoPermissions(): request and return "no
            // permission" when permission is missing, otherwise open the picker.
            val currentActivity = AppActivityManager.instance().currentActivity()
            if (!PermissionSettings.hasPermissions(currentActivity, PermissionSettings.videoPermissions())) {
                PermissionRequester.request(
                    AppActivityManager.instance().currentActivity(),
                    PermissionSettings.videoPermissions(),
                    ChooseVideoPermissionCallback()
                )
                return "no permission"
            }
            // Suspends until VideoPickJsonCallback resumes. Min and max are both 1, so a finished
            // pick holds one video.
            return suspendCoroutine { continuation ->
                PictureSelector.create(AppActivityManager.instance().currentActivity())
                    .openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(ImageEngines.create())
                    .setMaxVideoSelectNum(1)
                    .setMinVideoSelectNum(1)
                    .forResult(VideoPickJsonCallback(continuation))
            }
        }

        /**
         * 申请图片存储权限
         */
        suspend fun requestImageStoragePermission(): Boolean {
            // Returns true without prompting when the permissions are already held.
            val currentActivity = AppActivityManager.instance().currentActivity()
            val permissions = PermissionSettings.imageStoragePermissions()
            if (PermissionSettings.hasPermissions(currentActivity, permissions)) {
                return true
            }
            // The rationale is accepted automatically with again(true), so no explanation dialog
            // appears. PermissionResultHandler decides the Boolean that resumes this call.
            return suspendCoroutine { continuation ->
                PermissionUtils.permission(*permissions)
                    .rationale { transActivity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                        shouldRequest.again(true)
                    }
                    .callback(PermissionResultHandler(continuation, currentActivity, permissions))
                    .request()
            }
        }

        /**
         * 分享内容
         */
        fun shareContent(
            activity: Activity,
            arguments: Map<String, String>,
            onSuccess: () -> Unit,
            onFail: (Throwable) -> Unit
        ) {
            // The share type is handed to ShareManager before the model is built. getShareData
            // reads "shareType" from the same map into the model.
            ShareManager.setShareType(arguments["shareType"])

            // getShareData builds the model on a worker thread and posts it back.
            // ShareManager.share therefore runs on the UI thread.
            getShareData(activity, arguments) { shareModel ->
                ShareManager.share(activity, shareModel, {
                    // The task report runs only on the success path and before onSuccess. With no
                    // token, reportTaskTrigger returns at once.
                    reportTaskTrigger()
                    onSuccess.invoke()
                }, onFail)
            }
        }

        /**
         * 清除缓存
         */
        fun clearCache(onNext: (String) -> Unit) {
            // Clearing runs on an io thread and the result is delivered on the main thread. onNext
            // always receives "0M", and the success or failure text from the emitter only reaches
            // the log.
            Observable.create<String> { emitter ->
                try {
                    UrlUtils.clearCache(BaseApplication.instance)
                    emitter.onNext(StringResolver.resolve(R.string.hmas_cache_cleared) )
                } catch (e: Exception) {
                    emitter.onNext(StringResolver.resolve(R.string.hmas_clear_cache_error) )
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s ->
                    onNext.invoke("0M")
                    AppLog.debugTagged("CommonMethods", s)
                }
        }

        /**
         * 获取缓存大小
         */
        fun getCacheSize(onNext: (String) -> Unit) {
            // The size text from UrlUtils and the localized error text come through the same
            // onNext. A caller can tell them apart only by their content.
            Observable.create<String> { emitter ->
                try {
                    emitter.onNext(UrlUtils.getCacheSize(BaseApplication.instance))
                } catch (e: Exception) {
                    emitter.onNext(StringResolver.resolve(R.string.hmas_get_cache_size_exception))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s ->
                    onNext.invoke(s)
                    AppLog.debugTagged("CommonMethods", s)
                }
        }

        /**
         * 保存图片
         */
        fun saveImage(data: String, context: Context, is_save: Boolean = true, callback: (Boolean) -> Unit) {
            try {
                // data must be a JSON object with a "url" key. Text that is not JSON gives
                // callback(false).
                val json = org.json.JSONObject(data)
                // When the key is missing, the method returns without calling callback at all.
                if (!json.has("url")) return

                val url = json.optString("url")
                var bitmap: Bitmap? = null
                // The "http" prefix also matches "https". Any other text is passed to
                // BitmapCodec.decode, not downloaded.
                if (url.startsWith("http")) {
                    val path = FrameworkConfig.imageSaveDir()
                    // The file name depends only on the current time in milliseconds. Two saves in
                    // the same millisecond therefore get the same name.
                    val name = "SaveImage_" + System.currentTimeMillis()
                    // ImageDownloadObserver fills this holder from the download thread.
                    // AtomicReference makes the value visible to this thread when it is read.
                    val holder = AtomicReference<Bitmap?>()
                    // isSync makes the download finish, and ImageDownloadObserver fill holder, before the
                    // null check below runs. An asynchronous download would always reach that
                    // check with bitmap still null.
                    Downloader.download(
                        DownloadRequest(url, isSync = true),
                        DownloadTarget(
                            File::class.java,
                            FileConverter(path, name),
                            ImageDownloadObserver(holder)::onNext,
                            dir = path,
                            fileName = name
                        ),
                        RequestSource.Network
                    )
                    // The holder stays null if the download failed (onError only logs) or if the
                    // file could not be decoded, and that leads to callback(false) below.
                    bitmap = holder.get()
                } else {
                    bitmap = BitmapCodec.decode(url)
                }

                // The elvis branch covers a null bitmap from either the download or the decode
                // path.
                bitmap?.let {
                    try {
                        // FileUtils.saveBitmap reports its result through the wrapped callback.
                        // is_save is passed through unchanged.
                        FileUtils.saveBitmap(
                            context,
                            it,
                            is_save,
                            BooleanCallback(callback)
                        )
                    } catch (e: Exception) {
                        // An exception thrown by saveBitmap becomes callback(false).
                        callback.invoke(false)
                    }
                } ?: callback.invoke(false)

            } catch (e: JSONException) {
                // Only JSONException is caught here. Exceptions of other types from the download
                // or decode steps reach the caller.
                callback.invoke(false)
            }
        }

        /**
         * Logs, then forwards the arguments string unchanged to FlutterBridge under the name
         * "audioActionReport". Whatever the other side replies goes to success.
         */
        fun audioActionReport(arguments: String, success: (Any?) -> Unit) {
            AppLog.debugTagged("CommonMethods", "audioActionReport")
            FlutterBridge.invoke("audioActionReport", arguments, success)
        }

        /**
         * Same forwarding as audioActionReport, under the method name "updateUserInfo".
         */
        fun updateUserInfo(arguments: String, success: (Any?) -> Unit) {
            AppLog.debugTagged("CommonMethods", "updateUserInfo")
            FlutterBridge.invoke("updateUserInfo", arguments, success)
        }

        /**
         * cancelCollect, cancelLikes, collect and likes differ only in the method name sent to
         * FlutterBridge. None of them logs.
         */
        fun cancelCollect(arguments: String, success: (Any?) -> Unit) {
            FlutterBridge.invoke("hmasCancelCollect", arguments, success)
        }

        fun cancelLikes(arguments: String, success: (Any?) -> Unit) {
            FlutterBridge.invoke("hmasCancelLikes", arguments, success)
        }

        fun collect(arguments: String, success: (Any?) -> Unit) {
            FlutterBridge.invoke("hmasCollect", arguments, success)
        }

        fun likes(arguments: String, success: (Any?) -> Unit) {
            FlutterBridge.invoke("hmasLikes", arguments, success)
        }

        fun sendNewWebParamsToFlutter(arguments: String, success: (Any?) -> Unit) {
            // Logs under its own name, then forwards arguments unchanged.
            AppLog.debugTagged("CommonMethods", "sendNewWebParamsToFlutter")
            FlutterBridge.invoke(
                "audioActionReport",
                arguments,
                success
            )
        }

        /**
         * 上报浏览记录
         */
        fun browserHistory(outLink: String, contentId: String, moduleId: String, map: Map<String, String>?) {
            // LinkedHashMap keeps insertion order, so the JSON keys come out in that order. Later
            // putAll calls overwrite earlier keys.
            val params: MutableMap<String, Any?> = LinkedHashMap()
            val query = LinkUtils.parseQuery(outLink)
            params["id"] = contentId
            params["outlink"] = outLink
            params["module_id"] = moduleId
            if (map != null) {
                // Keys from map replace id, outlink and module_id when they share a name.
                params.putAll(map)
            }
            params.putAll(query)
            AppLog.debugTagged("CommonMethods", JsonUtils.toJson(params))
            // The same JSON text is logged and sent. The reply callback is empty, so nothing waits
            // for the result.
            FlutterBridge.invoke("browserHistory", JsonUtils.toJson(params), { })
        }

        /**
         * Logs, then hands the bitmap and onResult straight to QRUtil.decode, so the result
         * arrives however QRUtil delivers it.
         */
        fun decodeQR(bitmap: Bitmap, onResult: (String) -> Unit) {
            AppLog.debugTagged("CommonMethods", "decodeQR")
            QRUtil.decode(bitmap, onResult)
        }

        /**
         * Builds a full-screen popup with two navigation choices. Both read coordinates from
         * params when tapped.
         */
        fun showNavigationSelectPopup(context: Context, params: org.json.JSONObject) {
            val inflate: View = LayoutInflater.from(context)
                .inflate(com.zenbefen.android.lib_architecture.R.layout.popview_select_navigation, null)
            // MATCH_PARENT for both width and height, so the popup covers the whole window.
            val popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Tapping the background view or the cancel button dismisses the popup.
            val modWisdomRlManageMain = inflate.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.mod_wisdom_rl_manage_main)!!
            modWisdomRlManageMain.setOnClickListener(View.OnClickListener { view: View? ->
                popupWindow.dismiss()
            })

            val manageButtonCancel = inflate.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.manage_button_cancel)!!
            manageButtonCancel.setOnClickListener(View.OnClickListener { view: View? ->
                popupWindow.dismiss()
            })

            // The view mod_map_tv_amend_site is relabelled and starts openAmapNavigation with the
            // same params.
            val btnAmap = inflate.findViewById<TextView>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_amend_site)!!
            btnAmap.text = StringResolver.resolve(R.string.hmas_amap_navigation)
            btnAmap.setOnClickListener(View.OnClickListener { view: View? ->
                openAmapNavigation(context, params)
            })

            val btnBaidu = inflate.findViewById<TextView>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_delete_site)!!
            // The third option of the shared layout is hidden, so only two choices show.
            val btnModify = inflate.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_set_remark_name)!!

            btnModify.visibility = View.GONE
            btnBaidu.text = StringResolver.resolve(R.string.hmas_baidu_navigation)
            btnBaidu.setOnClickListener(View.OnClickListener { view: View? ->
                openBaiduNavigation(context, params)
            })

            // context must be an Activity, or this cast throws ClassCastException. The popup is
            // anchored to the bottom of the window holding the focused view.
            popupWindow.showAtLocation((context as Activity).currentFocus, Gravity.BOTTOM, 0, 0)
        }

        /**
         * 判断应用是否已安装
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            // Walks the whole installed list and compares package names exactly. On newer Android
            // versions the list holds only packages visible to this app, so a package hidden from
            // it reads as not installed.
            val manager = context.packageManager
            val installedPackages = manager.getInstalledPackages(0)
            for (info in installedPackages) {
                if (info.packageName == packageName) {
                    return true
                }
            }
            return false
        }

        /**
         * 百度坐标转高德坐标
         */
        fun bdToGcj02(bd_lon: Double, bd_lat: Double): Map<String, Double> {
            // Shifts the input by two fixed offsets, turns the result into a radius z and an angle
            // theta with small sine and cosine corrections, then back to x/y. Example: lon 0.0065,
            // lat 0.006 gives x = y = 0, so z = 0 and both outputs are 0.
            val x = bd_lon - 0.0065
            val y = bd_lat - 0.006
            val z = Math.sqrt(x * x + y * y) - Math.sin(y * 52.35987755982988) * 2e-05
            val theta = Math.atan2(y, x) - Math.cos(x * 52.35987755982988) * 3e-06
            val lon = Math.cos(theta) * z
            val lat = z * Math.sin(theta)
            // The map holds exactly the keys "lon" and "lat"; openAmapNavigation reads both.
            val map: MutableMap<String, Double> = HashMap()
            map["lon"] = lon
            map["lat"] = lat
            return map
        }

        //高德导航
        fun openAmapNavigation(context: Context, params: org.json.JSONObject) {
            // When the app is not installed, a toast is shown and the method returns before any
            // coordinate is parsed.
            if (!isPackageInstalled(context, "com.autonavi.minimap")) {
                ToastUtils.show(R.string.hmas_please_install_amap_client_first)
                return
            }
            val end_latitude = params.optString("eLatitude")
            val end_longitude = params.optString("eLongitude")

            // Longitude goes first, matching bdToGcj02's parameter order. Only the end point is
            // converted and sent.
            val map: Map<String, Double> = bdToGcj02(end_longitude.toDouble(), end_latitude.toDouble())
            // Both keys are always set by bdToGcj02, so these strings are decimal numbers, never
            // "null".
            val retLatitude: String = map["lat"].toString()
            val retLongitude: String = map["lon"].toString()

            val uriString = StringBuffer()
            // The URI carries the converted end point and fixed flag values.
            uriString.append("androidamap://navi?sourceApplication=").append("yitu8_driver")
                .append("&lat=").append(retLatitude)
                .append("&lon=").append(retLongitude)
                .append("&dev=").append(1)
                .append("&style=").append(0)

            // setPackage limits the intent to the checked package, so no chooser appears.
            val navigation = Intent("android.intent.action.VIEW", Uri.parse(uriString.toString()))
            navigation.addCategory("android.intent.category.DEFAULT")
            navigation.setPackage("com.autonavi.minimap")
            context.startActivity(navigation)
        }

        //百度导航
        fun openBaiduNavigation(context: Context, params: org.json.JSONObject) {
            if (!isPackageInstalled(context, "com.baidu.BaiduMap")) {
                ToastUtils.show(R.string.hmas_please_install_baidu_map_client_first)
                return
            }

            // Start and end coordinates are read as strings; only the end point goes into the URI
            // below.
            val start_latitude = params.optString("sLatitude")
            val start_longitude = params.optString("sLongitude")
            val end_latitude = params.optString("eLatitude")
            val end_longitude = params.optString("eLongitude")

            val uriString = StringBuffer()

            // The end point is sent as given, latitude then longitude, with no conversion.
            // openAmapNavigation converts its coordinates first.
            uriString.append("baidumap://map/navi?")
                .append("location=").append(end_latitude).append(",").append(end_longitude)
                .append("&type=").append("TIME")

            // As in openAmapNavigation, setPackage sends the intent only to the checked package.
            val navigation = Intent("android.intent.action.VIEW", Uri.parse(uriString.toString()))
            navigation.setPackage("com.baidu.BaiduMap")
            context.startActivity(navigation)
        }


        /**
         * Forces a font scale of 1, so the system font-size setting does not enlarge this
         * Resources' text.
         */
        fun resetFontScale(res: Resources) {
            val config = res.configuration
            // Above M, updateConfiguration runs on every call. At M and below it runs only when
            // the scale actually changed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (config.fontScale != 1F) {
                    config.fontScale = 1F
                }
                res.updateConfiguration(config, res.getDisplayMetrics())
            } else {
                if (config.fontScale != 1F) {
                    config.fontScale = 1F
                    res.updateConfiguration(config, res.getDisplayMetrics())
                }
            }
        }




        /**
         * 获取当前通用语言sign
         */
        fun getCurrentCommonLanguageSign(): String {
            isFollowSystemLanguage()
            //读取当前app语言sign
            val defaultLanguageSign =
                FrameworkConfig.mainJsonModel()?.multilingual?.defaultLanguageSign ?: ""
            // runBlocking blocks the calling thread until the saved value is read. An empty saved
            // value falls back to the configured default.
            val languageSign = runBlocking { savedLanguageCoroutine(defaultLanguageSign).ifEmpty { defaultLanguageSign } }

            AppLog.infoTagged("CommonMethods", "获取当前语言sign : $languageSign")
            // A null or empty language list leaves commonSign as "".
            val languageList: List<LanguageList>? = FrameworkConfig.mainJsonModel()?.multilingual?.languageList

            var commonSign = ""

            if (languageList != null && languageList.isNotEmpty()) {
                // Every entry whose sign matches is collected and the first one is used, so with
                // duplicate signs the earliest entry wins. Example: saved "zh-Hans" and an entry
                // {sign "zh-Hans", commonSign "zh"} give "zh". No match gives "".
                val list = ArrayList<LanguageList>()
                for (language in languageList) {
                    AppLog.infoTagged(
                        "CommonMethods",
                        "支持语言标识" + language.sign + "  ==  获取当前语言sign : " + languageSign
                    )
                    if (language.sign == languageSign) {
                        list.add(language)
                    }
                }

                if (list.isNotEmpty()) {
                    val first = list.first()
                    // A matching entry without a commonSign also gives "".
                    commonSign = first.commonSign ?: ""
                }
            }
            AppLog.infoTagged("CommonMethods", "获取当前通用语言sign : $commonSign")

            return commonSign
        }

        /**
         * Builds the device and app description as JSON. With no main model or no basicInfo, the
         * result is the JSON of an empty map.
         */
        fun buildBasicInfoJson(): String {
            val jsonMap: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()

            val mainJsonModel = FrameworkConfig.mainJsonModel()
            if (mainJsonModel != null) {
                val basicInfo = mainJsonModel.basicInfo
                if (basicInfo != null) {
                    val appid = basicInfo.appId
                    jsonMap["appid"] = appid
                    jsonMap["system"] = DeviceUtils.systemName()
                    jsonMap["program_type"] = "Android"
                    jsonMap["device_token"] = UrlUtils.getDeviceToken(BaseApplication.instance)
                    jsonMap["program_version"] = basicInfo.appVersion
                    jsonMap["program_name"] = basicInfo.appName
                    jsonMap["companyid"] = basicInfo.companyId
                    // Only the SDK level goes into DeviceInfo, as text.
                    val userDeviceInfo = DeviceInfo(Build.VERSION.SDK_INT.toString())
                    jsonMap["deviceInfo"] = userDeviceInfo
                    // 1 when UrlUtils reports dark mode, 0 otherwise.
                    jsonMap["systemThemeStyle"] = if (UrlUtils.isDarkMode(BaseApplication.instance)) 1 else 0

                    // The status bar height is converted from pixels to dp and sent as text.
                    val height = DisplayUtils.pxToDp(
                        BaseApplication.instance,
                        DisplayUtils.getStatusBarHeight(BaseApplication.instance)
                    )
                    jsonMap["appStatusBarHeight"] = height.toString()
                    // getCurrentCommonLanguageSign uses runBlocking, so this method blocks its
                    // thread as well.
                    jsonMap["currentLanguage"] = getCurrentCommonLanguageSign()
                    jsonMap["currentAppStyle"] = AppStyleManager.currentStyle()
                }
            }

            return JsonUtils.toJson(jsonMap)
        }

        fun reportTaskTrigger() {
            // Without a token nothing is reported.
            if (getUserToken().isEmpty()) return

            var shareTaskTrigger: String? = null
            var method: String? = null
            var taskTriggerUrl: String? = null

            val mainJsonModel = FrameworkConfig.mainJsonModel()
            val apiModel = mainJsonModel?.api
            if (apiModel != null) {
                // The "taskTrigger" child of the api model is cast to JsonObject. A child of
                // another JSON type makes the cast throw ClassCastException.
                val rawJson = JsonUtils.getChild(apiModel, "taskTrigger") as JsonObject?
                if (rawJson != null) {
                    val api: Api? = JsonUtils.fromJsonObject(rawJson, Api::class.java)
                    val apiX = api?.api
                    if (apiX != null) {
                        // The URL is built from the api's host and path. A missing api leaves it
                        // null and nothing is sent.
                        taskTriggerUrl = UrlUtils.joinUrl(apiX.host, apiX.path)
                        method = apiX.method
                    }
                }
            }

            // The task key comes from the taskTrigger section's share value.
            val shareTaskTriggerTaskKey =
                FrameworkConfig.mainJsonModel()?.taskTrigger
            if (shareTaskTriggerTaskKey != null) {
                shareTaskTrigger = shareTaskTriggerTaskKey.share
            }

            // method defaults to POST. The timestamp is in whole seconds; for example, 12345 ms
            // becomes "12".
            if (taskTriggerUrl != null) {
                ApiClient.request(
                    taskTriggerUrl,
                    method ?: "POST",
                    mapOf(
                        "task_key" to shareTaskTrigger.toString(),
                        "timestamp" to (System.currentTimeMillis() / 1000).toString(),
                    ),
                    TaskTriggerModel::class.java,
                    TaskTriggerNoticeLambda,
                    ShareTaskErrorLambda)
            }
        }

    /**
     * 检查版本更新
     */
    fun checkAppUpdate(
        activity: Activity,
        onNext: (Boolean) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        // VersionCheckLambda offers the dialog and tells onNext whether it did (true does not say
        // the user updated); VersionErrorLambda hands errors to onError.
        ApiClient.checkVersion(VersionCheckLambda(activity, onNext), VersionErrorLambda(onError))
    }

    /**
     * 展示版本更新的dialog
     */
    fun showVersionUpdateDialog(activity: Activity, updateData: VersionResult) {
        // Builds the update dialog from the VersionResult through data binding.
        val versionDialog = Dialog(activity, com.zenbefen.android.lib_architecture.R.style.NoBackgroundDialog)
        val binding: DialogVersionUpdateBinding = DataBindingUtil.inflate<DialogVersionUpdateBinding>(
            LayoutInflater.from(activity),
            com.zenbefen.android.lib_architecture.R.layout.dialog_version_update,
            null, false
        )

        binding.setVersionResult(updateData)

        // Only upgrade_mode "force" makes the update mandatory. Null or any other value leaves it
        // optional.
        var force = false
        updateData.upgrade_mode?.let {
            force = it == "force"
        }
        // In force mode the close button is hidden.
        binding.close.goneIf(force)

        versionDialog.setCanceledOnTouchOutside(false)
        // Returning true consumes the key, so in force mode back does not dismiss the dialog.
        // Otherwise false lets back cancel it as usual.
        versionDialog.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? -> force && keyCode == KeyEvent.KEYCODE_BACK }

        // The no-title feature has to be requested before setContentView below; Android refuses it
        // after content is added.
        versionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        versionDialog.window?.setWindowAnimations(com.zenbefen.android.lib_architecture.R.style.AdvertisementAnimate)


        binding.close.setOnClickListener(View.OnClickListener { view: View? ->
            versionDialog.dismiss()
        })
        // A null download_url opens nothing. The button still dismisses an optional dialog.
        binding.download.setOnClickListener(View.OnClickListener { view: View? ->
            updateData.download_url?.let {
                val uri: Uri = Uri.parse(it)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }

            // A forced dialog stays up after the download tap, so the user cannot go on without
            // updating.
            if (!force) {
                versionDialog.dismiss()
            }
        })
        versionDialog.setContentView(binding.root)
        // Showing a dialog for a finishing activity can fail with a window error, so the dialog is
        // skipped then.
        if (!activity.isFinishing) {
            versionDialog.show()
        }

    }

        /**
         * 判断是否跟随系统语言
         * "hmas_languageFollowSystem" 跟随系统语言
         */
        fun isFollowSystemLanguage(): Boolean {
            // The configured followSystem value is only the default. A stored boolean takes
            // priority.
            val mainJsonModel = FrameworkConfig.mainJsonModel()
            var followSystem: String? = null
            val multilingual = mainJsonModel?.multilingual
            if (multilingual != null) {
                followSystem = multilingual.followSystem
            }
            // Only "1" counts as true; null and any other text give false.
            val isFollowSystem = "1" == followSystem

            // Example: config "1" and nothing stored give true; a stored false gives false
            // whatever the config says.
            val value = SpUtils.getBoolean("flutter.hmas_languageFollowSystem", isFollowSystem)
            AppLog.infoTagged("CommonMethods", "是否跟随系统 : $value")
            return value
        }

        /**
         * Returns fontList's value for key as text, or "" when the model, the list or the key is
         * missing.
         */
        fun getFontValue(key: String): String {
            val mainJsonModel = FrameworkConfig.mainJsonModel()
            if (mainJsonModel != null) {
                val fontList = mainJsonModel.fontList
                if (fontList != null && fontList.has(key)) {
                    return fontList.get(key).asText()
                }
            }
            return ""
        }

        /**
         * 获取字体存储路径， 如果没有下载，则默认拿本地
         */
        fun getFontFilePath(fontName: String): String {
            // A font already in the font directory is returned at once.
            val path = FrameworkConfig.fontDir()
            val filePath = path + File.separator + fontName

            if (FileUtils.exists(filePath)) {
                return filePath
            }

            // strings[0] is the part before the first dot: "title.ttf" gives "title", and a name
            // without a dot is used whole.
            val strings = fontName.split(".")
            val currentApplication = BaseApplication.instance
            val result: Boolean = FileUtils.copyFromDrawable(
                currentApplication,
                strings[0],
                path,
                fontName
            )
            // Falls back to the asset "font/<fontName>" only when the drawable copy fails.
            if (!result) {
                FileUtils.copyFromAssets(
                    currentApplication,
                    "font" + File.separator + fontName,
                    path,
                    fontName
                )
            }
            // The path is returned even if both copies failed, so the file may not exist.
            return filePath
        }

        /**
         * 获取地理位置（带权限检查）
         */
        suspend fun getLocation(): String {
            // The check uses locationPermissions(), while the request below asks for coarse and
            // fine location.
            val context: Activity = AppActivityManager.instance().currentActivity()

            val hasPermission = PermissionSettings.hasPermissions(
                context,
                PermissionSettings.locationPermissions()
            )

            if (!hasPermission) {
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )

                // Suspends until PermissionResultCallback resumes with the user's answer. The
                // rationale dialog comes from LocationPermissionRationaleDialog.
                val permissionResult = suspendCoroutine<Boolean> { continuation ->
                    PermissionUtils.permission(*permissions)
                        .rationale(LocationPermissionRationaleDialog)
                        .callback(PermissionResultCallback(continuation, context, permissions))
                        .request()
                }

                // A denial returns "" rather than "{}", which callers can use to tell it apart
                // from an unknown position.
                if (!permissionResult) {
                    return ""
                }
            }

            // With permission held or granted, the position comes from getCachedLocation as JSON.
            return getCachedLocation()
        }

        /**
         * 获取位置信息（返回JSON格式）
         */
        suspend fun getCachedLocation(): String {
            // Without a provider the call resumes at once with "{}". Otherwise
            // LocationJsonCallback resumes it when the provider answers.
            return suspendCoroutine { continuation ->
                if (LocationManager.provider() == null) {
                    continuation.resume("{}")
                } else {
                    LocationManager.provider()?.requestLocation(LocationJsonCallback(continuation))
                }
            }
        }


        /**
         * Ends the recording begun by startRecording and gets the result through callback.
         */
        fun stopRecording(callback: (String) -> Unit) {
            // Same singleton that startRecording prepared. Calling this without a recording leaves
            // AudioRecordCallback to report "error:…".
            val audioRecorder = AudioRecorder.getInstance(BaseApplication.instance)
            // The recording is ended by stop(), which hands its file to callback as JSON. Setting
            // the callback first means the result is not missed.
            audioRecorder.setCallback(AudioRecordCallback(callback))
            audioRecorder.stop()
        }

        /**
         * 获取业务模块原生代码获取图片路径，资源加载策略
         * 图片加载优先级
         * 1. 远程配置中的图片
         * 2. 本地文件
         * 3. drawable图片
         * 4. assets图片
         */
        fun getNativeImagePath(resourceName: String): String {
            // Looks in the remote config folder, then the native image directory, then copies from
            // drawables or assets into that directory.
            AppLog.debugTagged("CommonMethods", "getNativeImage: $resourceName")
            val path = FrameworkConfig.nativeImageDir()

            // Example: config path "/c" and "logo.png" give "/c/images/global/logo.png".
            val currentConfigPath = FrameworkConfig.getStringValue("current_config_path")
            val currentConfigGlobalImagePath = (currentConfigPath
                    + File.separator
                    + "images"
                    + File.separator
                    + "global"
                    + File.separator
                    + resourceName)

            // An empty config path skips this check; otherwise the candidate would start at the
            // root separator.
            if (currentConfigPath.isNotEmpty() && FileUtils.exists(currentConfigGlobalImagePath)) {
                AppLog.debugTagged(
                    "CommonMethods", "getNativeImage from remote config: " + currentConfigGlobalImagePath
                )
                return currentConfigGlobalImagePath
            }

            // 本地储存
            val filePath = path + File.separator + resourceName
            // A file copied on an earlier call is found here, so the copies below happen at most
            // once per file.
            if (FileUtils.exists(filePath)) {
                AppLog.debugTagged("CommonMethods", "getNativeImage from file: " + filePath)
                return filePath
            }


            //fileName 先从drawable中获取，取不到取assets中的
            val strings = resourceName.split(".")
            val currentApplication = BaseApplication.instance
            // The drawable looked up is the name before the first dot, as in getFontFilePath.
            val result: Boolean = FileUtils.copyFromDrawable(
                currentApplication,
                strings[0],
                path,
                resourceName
            )

            if (result) {
                AppLog.debugTagged("CommonMethods", "从drawable获取")
            } else {
                // Assets come from "global/<name>". loadGlobalImage reads from "images/global/", a
                // different folder.
                val value = "global" + File.separator + resourceName
                val assetsResult: Boolean = FileUtils.copyFromAssets(
                    currentApplication,
                    value,
                    path,
                    resourceName
                )
                if (assetsResult) {
                    AppLog.debugTagged("CommonMethods", "从Assets获取")
                }
            }

            AppLog.debugTagged("CommonMethods", "最终资源路径为: $filePath")

            // The local path is returned even when neither copy succeeded.
            return filePath
        }

        fun getPageName(sign: String): String {
            // Only names already in configCache are looked up; readConfigFile is what fills that
            // cache.
            if (FrameworkConfig.configCache().containsKey(sign)) {
                val json = FrameworkConfig.configCache()[sign]
                // A cached null becomes "", and JSONObject("") throws JSONException, as does text
                // that is not JSON. Neither is caught here.
                val obj = org.json.JSONObject(json ?: "")
                if (obj.has("pageName")) {
                    return obj.getString("pageName")
                }
            }
            return ""
        }

        /**
         * 获取framework配置文件
         */
        fun getFrameworkInfoJson(): String {
            // The framework info is copied into a mutable map, then turned into JSON.
            val map = FrameworkConfig.frameworkInfo().toMutableMap()
            return JsonUtils.toJson(map)
        }

        /**
         * 扫一扫
         */
        fun getScanQRCode(result: (String) -> Unit) {
            AppLog.debugTagged("CommonMethods", "getScanQRCode")
            // The callback is stored before navigating so the scan page can find it.
            // goToNativeScan opens the same route without one.
            ScanCallbackHolder.setCallback(result)
            val context: Activity = AppActivityManager.instance().currentActivity()
            ARouter.getInstance().build("/scan/ScanStyle1").navigation(context)
        }

        /**
         * 打开原生扫一扫页面
         */
        fun goToNativeScan() {
            AppLog.debugTagged("CommonMethods", "goToNativeScan")
            val context: Activity = AppActivityManager.instance().currentActivity()
            ARouter.getInstance().build("/scan/ScanStyle1").navigation(context)
        }

        /**
         * 获取分享数据
         *
         * @param map 分享参数
         */
        fun getShareData(activity: Activity, map: Map<String, String>, callback: (ShareModel) -> Unit) {
            // Each call starts a new thread. ShareModelBuilder may make a blocking Glide get,
            // which Glide refuses on the main thread.
            thread {
                // ShareModelBuilder reads the request's keys (shareTitle, shareImageType...) into
                // the model. The work runs off the UI thread, and the callback is posted back to
                // the UI thread.
                ShareModelBuilder(map, activity) { shareModel ->
                    activity.runOnUiThread {
                        // The result is posted to the UI thread, so callers may touch views in it.
                        callback.invoke(shareModel)
                    }
                }.invoke()
            }
        }

        /**
         * 调用 f_buildin_login 登录页面
         * @param data 登录页面传递的数据
         */
        fun openLoginPage(data: Map<String, Any>? = null) {
            // Without data, or when appendQuery returns null, the plain login URL is used.
            var url = "hmas://builtin/f_buildin_login?pageTransition=present"
            if (data != null) {
                val path = LinkUtils.appendQuery("hmas://builtin/f_buildin_login?pageTransition=present", data)
                if (path != null) {
                    url = path
                }
            }
            // 通过默认路由协议跳转到登录页面
            val mActivity = AppActivityManager.instance().currentActivity()
            // The route opens from whatever activity is current.
            Router.open(url, mActivity)
        }

        /**
         * 打开路由页面
         */
        fun openRoute(route: String) {
            // Opens route from the current activity, as openLoginPage does.
            val mActivity = AppActivityManager.instance().currentActivity()
            Router.open(route, mActivity)
        }

        /**
         * 评论相关
         */
        fun openCommentPage(context: Context, params: MutableMap<String, Any>) {
            // Changes the caller's map: pageTransparent is always "1".
            params["pageTransparent"] = "1"
            // A pageTransition set by the caller is kept; otherwise PageTransition.none is used.
            // Example: a map without the key gets "none".
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name // 页面动画
            Router.openWithParams(
                "hmas://comment/f_hmas_comment",
                context,
                params
            )
        }

        /**
         * 权限校验外包一层
         */
        fun checkPermissionAndInvoke(context: Context, operate: String, permissionResult: ((Boolean) -> Unit)) {
            // Checks and asks only for cameraPermissions().
            val hasCameraPermission = PermissionSettings.hasPermissions(context, PermissionSettings.cameraPermissions())
            if (!hasCameraPermission) {
                // Only operate "0" asks for permission. Any other value reports false at once
                // without a prompt.
                if ("0" == operate) {
                    // 去申请权限
                    val callback = object : PermissionRequester.AuthResultListener {
                        override fun onAuthAllOk(isForbidNotTip: Boolean) {
                            //表示已经获取到权限，去调用相机，相册等等
                            permissionResult.invoke(true)
                        }

                        // A retry does not call permissionResult, so the caller hears nothing in
                        // that case.
                        override fun onAuthRetry(isForbidNotTip: Boolean) {}

                        override fun onAuthCancel(isForbidNotTip: Boolean) {
                            permissionResult.invoke(false)
                        }
                    }

                    PermissionRequester.request(context, PermissionSettings.cameraPermissions(), callback)
                } else {
                    permissionResult.invoke(false)
                }
            } else {
                //表示已经获取到权限，去调用相机，相册等等
                permissionResult.invoke(true)
            }
        }

        /**
         * Same map changes as openCommentPage, then opens the comment input route.
         */
        fun openCommentInputPage(context: Context, params: MutableMap<String, Any>) {
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name// 页面动画

            Router.openWithParams(
                "hmas://comment/f_hmas_comment_input",
                context,
                params
            )
        }

    /**
     * Reads the saved language under its "flutter." key; getCurrentCommonLanguageSign reads its
     * value through savedLanguageCoroutine.
     */
    fun getSavedCurrentLanguage(): String {
        return SpUtils.getString("flutter.hmas_savedCurrentLanguage")
        }

        /**
         * Same map changes as openCommentPage, then opens the share route.
         */
        fun openSharePage(context: Context, params: MutableMap<String, Any>) {
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name // 页面动画
            Router.openWithParams(
                "hmas://share/f_hmas_share",
                context,
                params
            )
        }

        /**
         * 创建日程提醒
         */
        fun addCalendarReminder(context: Context, title: String, desc: String, startTime: String): Boolean {
            // With no calendar helper, the result is false.
            val creator = CalendarManager.helper()
            return creator?.addReminder(context, title, desc, startTime) ?: false
        }

        /**
         * 添加日程
         */
        fun addCalendarEvent(context: Context, title: String, desc: String, userName: String, startTime: String, endTime: String): Boolean {
            // Packs the fields into a CalendarEvent; with no helper, false.
            val creator = CalendarManager.helper()
            return creator?.addEvent(context, CalendarEvent(title, desc, userName, startTime, endTime)) ?: false
        }

        /**
         * 保存日程
         */
        fun saveCalendarEvent(context: Context, title: String, desc: String, userName: String, startTime: String, endTime: String): Boolean {
            // Like addCalendarEvent, but calls saveEvent on the helper.
            val creator = CalendarManager.helper()
            return creator?.saveEvent(context, CalendarEvent(title, desc, userName, startTime, endTime)) ?: false
        }

        /**
         * Checks CALL_PHONE but requests the "PHONE" group. The denied-forever tip is built from
         * that group name.
         */
        fun callPhone(activity: Activity, phoneNum: String) {
            val permission = Manifest.permission.CALL_PHONE
            val hasPermission = PermissionSettings.hasPermissions(activity, arrayOf(permission))
            if (!hasPermission) {
                val permissions = arrayOf("PHONE")
                val permissionUtils = PermissionUtils.permission(*permissions)
                permissionUtils.rationale { transActivity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                    showCallPermissionTip(transActivity, shouldRequest)
                }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        if (isAllGranted) {
                            // After a grant, the dialer opens with the number.
                            dialPhone(activity, phoneNum)
                        } else {
                            if (deniedForever.isNotEmpty()) {
                                AppLog.debugTagged("CommonMethods", "前往系统设置")
                                ToastUtils.showText(
                                    PermissionRequester.getDeniedTip(
                                        activity,
                                        permissions
                                    )
                                )
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    }
                    .request()
            } else {
                dialPhone(activity, phoneNum)
            }
        }

        /**
         * Adds "tel:" when it is missing: "123" becomes "tel:123". ACTION_DIAL opens the dialer
         * with the number filled in and does not place the call.
         */
        fun dialPhone(context: Context, phoneNum: String) {
            var phoneNumber = phoneNum
            if(!phoneNumber.startsWith("tel:"))
                phoneNumber = "tel:$phoneNum"

            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber))
            // NEW_TASK lets a non-Activity context start the dialer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * 打开电话权限检查回调
         */
        private fun showCallPermissionTip(
            transActivity: UtilsTransActivity,
            shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            // Same outcomes as the other rationale dialogs: agree calls again(true), and cancel or
            // dismissal calls again(false).
            AlertDialog.Builder(transActivity)
                .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
                .setMessage(StringResolver.resolve(R.string.hmas_apply_call_permissions_tip) )
                .setPositiveButton(
                    StringResolver.resolve(R.string.hmas_agree)
                ) { dialog: DialogInterface, which: Int ->
                    shouldRequest.again(true)
                }
                .setNegativeButton(
                    StringResolver.resolve(R.string.hmas_cancel)
                ) { dialog: DialogInterface?, which: Int ->
                    shouldRequest.again(false)
                }
                .setOnCancelListener { shouldRequest.again(false) }
                .show()
        }

        /**
         * 跳转应用市场详情页
         */
        fun goToMarket(context: Context, pkgName: String) {
            try {
                val uri = Uri.parse("market://details?id=$pkgName")
                val intent = Intent("android.intent.action.VIEW", uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns {"result": value} for the file named by sign and the key path. Missing
         * arguments, no keyPath or any error give {"result": null}.
         */
        fun getAppConfig(arguments: JSONObject?): String {
            AppLog.debugTagged("CommonMethods", "hmasGetAppConfig------》" + arguments?.toJSONString())
            if (arguments != null) {
                //文件名
                val fileName =
                    if (arguments.containsKey("sign")) {
                        // A ".json" suffix is stripped, so "main.json" and "main" read the same
                        // file.
                        arguments.getString("sign").replace(".json", "")
                    } else "main"
                try {
                    val fileConfig = readConfigFile(fileName)
                    // The config text is parsed as a map, and the walk starts at its top level.
                    var result: Map<*, *> = JsonUtils.fromJson(fileConfig, Map::class.java)
                    //获取key
                    if (arguments.containsKey("keyPath")) {
                        val keyPath = arguments.getString("keyPath")
                        // Each segment steps into a nested map when it finds one. Example: keyPath
                        // "a/b" on {"a":{"b":3}} returns 3.
                        val keys = keyPath.split("/")
                        var value: Any? = null
                        for (i in keys.indices) {
                            // A segment that is missing or not a map leaves result where it was.
                            // "a/x/b" on the same data also returns 3.
                            val item = result[keys[i]]
                            if (item is Map<*, *>) {
                                result = item
                            }
                            if (i == keys.size - 1) {
                                value = item
                            }
                        }
                        AppLog.debugTagged("CommonMethods", "hmasGetAppConfig------》$value")
                        return JsonUtils.toJson(mapOf("result" to value))
                    }
                } catch (e: Exception) {
                    // Errors are printed and fall through to the null result.
                    e.printStackTrace()
                }
            }

            return JsonUtils.toJson(mapOf("result" to null))
        }

        /** 读取config文件  */
        @Suppress("SameParameterValue")
        @Throws(IOException::class)
        fun readConfigFile(sign: String): String {
            // The cache is checked first; an empty cached value counts as absent.
            val currentCacheValue =
                FrameworkConfig.configCache()[sign]

            if (!TextUtils.isEmpty(currentCacheValue)) {
                AppLog.debugTagged("CommonMethods", "readConfigsFromAssets--------------->从缓存中读取")
                // The !! holds because the value was just checked to be non-empty.
                return FrameworkConfig.configCache()[sign]!!
            } else {
                // Reads "configs/<sign>.json" from assets. A missing file throws IOException.
                AppLog.debugTagged("CommonMethods", "readConfigsFromAssets--------------->从assets中读取")
                // 从 assets 中读取文件
                BufferedReader(
                    InputStreamReader(
                        BaseApplication.instance
                            .resources.assets.open(
                                "configs" + File.separator + sign + ".json"
                            )
                    )
                ).use { bufferedReader ->
                    val stringBuilder = StringBuilder()
                    var line: String?
                    while ((bufferedReader.readLine().also { line = it }) != null) {
                        // Lines are joined without separators, so the cached text has no line
                        // breaks.
                        stringBuilder.append(line)
                    }

                    //向缓存中插入
                    FrameworkConfig.configCache()[sign] = stringBuilder.toString()
                    // The text is cached before it is returned, so later calls skip the asset
                    // read.
                    return stringBuilder.toString()
                }
            }
        }

        //发送网络请求
        @Throws(JSONException::class)
        fun sendRequest(
            url: String, method: String, params: org.json.JSONObject,
            onNext: (String) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // LinkedHashMap keeps the JSON keys in their iteration order.
            val paramsMap: MutableMap<String, String> = LinkedHashMap<String, String>()
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getString turns numbers into text, so 5 becomes "5"; nested objects become their
                // JSON text.
                paramsMap[key] = params.getString(key)
            }
            // The string map and both callbacks go to ApiClient unchanged.
            ApiClient.requestString(
                url,
                method,
                paramsMap,
                onNext,
                onError
            )
        }
    } // End of companion object

    /**
     * 将定位信息转为 JSON 字符串后恢复协程。
     */
    class LocationJsonCallback(private val continuation: Continuation<String>) : (LocationInfo?) -> Unit {
        /**
         * Resumes the continuation from getCachedLocation exactly once per invoke.
         */
        override fun invoke(location: LocationInfo?) {
            // Without a position, the answer is "{}", as getCachedLocation gives without a provider.
            if (location == null) return continuation.resume("{}")
            // put with a null value removes the key, so a missing city leaves "city" out of the
            // JSON.
            val obj = org.json.JSONObject()
            obj.put("longitude", location.longitude)
            obj.put("latitude", location.latitude)
            obj.put("province", location.province)
            obj.put("city", location.city)
            obj.put("area", location.area)
            obj.put("street", location.street)
            obj.put("address", location.address)
            continuation.resume(obj.toString())
        }
    }

    /**
     * 图片选择结果回调。
     */
    class ImageSelectCallback(private val continuation: Continuation<String>) :
        OnResultCallbackListener<LocalMedia> {
        /**
         * Resumes checkCameraPermission with the first photo only.
         */
        override fun onResult(result: ArrayList<LocalMedia>?) {
            try {
                // A missing list, an empty list or a blank path all give "".
                val imagePath = result?.getOrNull(0)?.path ?: ""
                if (imagePath.isBlank()) {
                    continuation.resume("")
                    return
                }
                val obj = org.json.JSONObject()
                obj.put("imagePath", imagePath)
                // imageData is "" when ImageEncoder returns null.
                obj.put("imageData", ImageEncoder.encodeImage(imagePath) ?: "")
                continuation.resume(obj.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                // A JSON error also resumes, with "", so the suspended call is not left waiting.
                continuation.resume("")
            }
        }

        /**
         * Cancelling resumes with "", the same value as an empty pick.
         */
        override fun onCancel() {
            continuation.resume("")
        }
    }

    /**
     * 根据参数构建分享数据。
     */
    class ShareModelBuilder(
        private val map: Map<String, String>,
        private val activity: Activity,
        private val callback: (ShareModel) -> Unit
    ) : () -> Unit {
        /**
         * Runs on getShareData's worker thread and may block on Glide.
         */
        override fun invoke() {
            val model = ShareModel()
            // Only the keys present in the map overwrite the model's fields.
            model.contentType = ShareContentType.fromValue(map["contentType"])
            map["shareTitle"]?.let { model.title = it }
            map["shareBrief"]?.let { model.description = it }
            map["shareLink"]?.let { model.shareUrl = it }
            map["shareImageURL"]?.let { model.shareImageURL = it }
            model.shareType = NewsShareType.fromValue(map["shareType"])
            model.brand = NewsShareType.brandOf(model.shareType!!)
            val mainJsonModel: MainJsonModel? = AppFramework.getMainJsonModel()
            val key = "shareFixedImage"
            val inputImageUrl = mainJsonModel?.basicProperty?.takeIf { it.has(key) }
                ?.get(key)?.asString ?: ""
            // A configured fixed image wins for every content type except Image.
            if (inputImageUrl.isNotEmpty() && model.contentType != ShareContentType.Image) {
                // Example: style dir "/s" and "a.png" give "/s/images/global/a.png". With no style
                // dir, loadGlobalImage reads the image from assets.
                val cacheUrl = if (AppFramework.getStyleDir().isNullOrEmpty()) "" else "${AppFramework.getStyleDir()}${File.separator}images${File.separator}global${File.separator}${inputImageUrl}"
                val bitmap = if (cacheUrl.isEmpty())
                {
                    loadGlobalImage(inputImageUrl)
                }else{
                    BitmapFactory.decodeFile(cacheUrl)
                }
                // The app icon is used when the fixed image cannot be loaded.
                val finalBitmap = bitmap ?: BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                model.thumbData = finalBitmap
                model.shareImage = finalBitmap
            } else {
                // A local path sets both bitmaps and the path.
                val localPath = map["shareImageAbsPath"]
                if (localPath != null) {
                    model.shareImageAbsPath = localPath
                    model.shareImage = BitmapFactory.decodeFile(localPath)
                    model.thumbData = BitmapFactory.decodeFile(localPath)
                }
                val shareImageType = map["shareImageType"]
                val shareImageURL = model.shareImageURL.orEmpty()
                // With a non-empty URL and a shareImageType other than "networkURL", neither
                // branch runs, and the bitmaps from the local path stay.
                when {
                    // An empty URL sets the app icon, replacing any bitmap taken from the local
                    // path.
                    shareImageURL.isEmpty() -> {
                        val bitmap = BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                    shareImageType == "networkURL" -> {
                        val bitmap: Bitmap = try {
                            val url = model.shareImageURL!!
                            // An http URL is fetched through Glide as a 100×100 thumbnail, and the
                            // get() blocks. Other text goes to BitmapLoader.
                            if (url.startsWith("http")) {
                                val thumbnailUrl = UrlUtils.toThumbnailUrl(url, 100, 100)
                                Glide.with(activity).asBitmap().load(thumbnailUrl).submit().get()
                            } else {
                                BitmapLoader.load(url)
                            }
                        } catch (e: Exception) {
                            // Any load error falls back to the app icon.
                            BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        }
                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                }
            }
            // callback runs once per invoke, on this worker thread.
            callback(model)
        }
    }

    /**
     * 权限申请理由弹窗处理工具类。
     */
    object RationaleDialogHandler : PermissionUtils.OnRationaleListener {
        /**
         * Same agree and cancel outcomes as the private rationale dialogs, with read/write text
         * and named listener classes.
         */
        override fun rationale(
            activity: UtilsTransActivity,
            shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            AlertDialog.Builder(activity)
                .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
                .setMessage(StringResolver.resolve(R.string.hmas_apply_read_write_permissions_tip))
                .setPositiveButton(StringResolver.resolve(R.string.hmas_agree), ConfirmClickListener(shouldRequest))
                .setNegativeButton(StringResolver.resolve(R.string.hmas_cancel), CancelClickListener(shouldRequest))
                .setOnCancelListener { shouldRequest.again(false) }.show()
        }

        class ConfirmClickListener(private val callback: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
            /**
             * Agree: the request goes on.
             */
            override fun onClick(dialog: DialogInterface?, which: Int) {
                callback.again(true)
            }
        }

        class CancelClickListener(private val callback: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
            /**
             * Cancel: the request is dropped.
             */
            override fun onClick(dialog: DialogInterface?, which: Int) {
                callback.again(false)
            }
        }
    }
    /**
     * 权限回调。
     */
    class PermissionResultCallback(
        private val continuation: Continuation<Boolean>,
        private val activity: Activity,
        private val permissions: Array<String>
    ) : PermissionUtils.SingleCallback {
        /**
         * Each branch resumes the continuation exactly once.
         */
        override fun callback(
            isAllGranted: Boolean,
            granted: List<String>,
            deniedForever: List<String>,
            denied: List<String>
        ) {
            if (isAllGranted) {
                continuation.resume(true)
            } else if (deniedForever.isNotEmpty()) {
                AppLog.log(TAG, "前往系统设置")
                // A permanent denial opens settings through PermissionSettings and also calls
                // launchAppDetailsSettings, then resumes with false.
                PermissionSettings.open(AppSettingsIntent.create(activity, permissions))
                PermissionUtils.launchAppDetailsSettings() //打开应用详情设置页
                continuation.resume(false)
            } else {
                // A plain denial resumes with false and opens nothing.
                continuation.resume(false)
            }
        }
    }

    /**
     * 分享流程的启动 action。
     */
    class ShareStartAction(
        private val activity: Activity,
        private val onError: (Throwable) -> Unit,
        private val onDone: () -> Unit
    ) : (ShareModel) -> Unit {
        /**
         * Exceptions thrown by share itself go to onError. Results that arrive later go to
         * ShareResultCallback.
         */
        override fun invoke(shareModel: ShareModel) {
            try {
                ShareManager.share(activity, shareModel, ShareResultCallback(onDone))
            } catch (t: Throwable) {
                onError(t)
            }
        }

        class ShareResultCallback(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            /**
             * The web page hears the share result; onDone runs after both success and failure.
             */
            override fun invoke(result: Boolean) {
                // The page's callbacks are answered before onDone runs.
                onShareComplete(result)
                onDone()
            }
        }
    }
    /**
     * 图片下载回调。
     */
    class ImageDownloadObserver(private val holder: AtomicReference<Bitmap?>) : Observer<File> {
        /**
         * The observer only logs; saveImage learns the result from the holder.
         */
        override fun onSubscribe() {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
        }

        /**
         * decodeFile gives null for a file that is not an image, and saveImage then reports false.
         */
        override fun onNext(t: File) {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onNext")
            holder.set(BitmapFactory.decodeFile(t.path))
        }

        /**
         * An error leaves the holder empty.
         */
        override fun onError(e: Throwable) {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onError： $e")
        }

        override fun onComplete() {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onComplete")
        }
    }
    /**
     * 布尔值回调。
     */
    class BooleanCallback(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
        /**
         * Passes the value through unchanged.
         */
        override fun invoke(boolean: Boolean) {
            callback(boolean)
        }
    }

    /**
     * 录音结果回调，返回录音时长、Base64 数据及本地路径。
     */
    class AudioRecordCallback(
        private val callback: (String) -> Unit
    ) : AudioRecorder.AudioRecordListener {
        /**
         * Reads the path from the recorder when stop() finishes.
         */
        override fun onRecordFinished(path: String?) {
            if (path == null) {
                // A missing path gives the text "error:…", which is not JSON, so callers have to
                // check for that prefix.
                callback("error:请先录音")
                return
            }
            val map = hashMapOf<String, Any?>()
            // The duration is read from the same singleton after stopping.
            map["audioDuration"] = AudioRecorder.getInstance(
                BaseApplication.getInstance()
            ).getDuration()
            // encodeFileToBase64 gives "" when the file cannot be read.
            map["audioData"] = encodeFileToBase64(path)
            map["localPath"] = path
            callback(JsonUtils.toJson(map))
        }

        /**
         * Cancelling calls nothing, so the stopRecording callback is not invoked.
         */
        override fun onRecordCancel() {
        }
    }
}
