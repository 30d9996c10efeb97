package app.common

import logging.AppLog
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import bd.BitmapLoader
import cc.ImageEncoder
import cc.JsonUtils
import cc.PermissionSettings
import cc.ResUtils
import com.bumptech.glide.Glide
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.R
import com.luck.picture.lib.entity.LocalMedia
import com.zenbefen.android.lib_base.base.BaseApplication
import dc.AppSettingsIntent
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import lb.LocationInfo
import org.json.JSONException
import org.json.JSONObject
import qa.NewsShareType
import qa.ShareContentType
import qa.ShareManager
import qe.MediaResultCallback
import java.io.File
import java.io.IOException
import vc.Observer

/**
 * 通用方法类。
 */
class CommonMethods {
    companion object {
        private const val TAG = "CommonMethods"

        /**
         * 加载 global 资源图片。
         */
        fun loadGlobalImage(imageName: String): Bitmap? {
            // A missing asset gives null instead of an exception. `use` closes the stream even if
            // decoding fails.
            return try {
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
            // Null and empty paths return "" without touching the file system. Directories and
            // missing files also give "".
            if (filePath.isNullOrEmpty()) return ""
            return try {
                val file = File(filePath)
                if (file.isFile) {
                    val imageData = file.readBytes()
                    // Base64.DEFAULT inserts a line break every 76 output characters.
                    Base64.encodeToString(imageData, Base64.DEFAULT)
                } else {
                    ""
                }
            } catch (e: Exception) {
                // Read failures are logged and reported as "" rather than thrown.
                AppLog.log(TAG, "文件不存在 path-->$filePath")
                ""
            }
        }

        private fun onShareComplete() {
        }
    } // End of companion object

    /**
     * 将定位信息转为 JSON 字符串后恢复协程。
     */
    class LocationJsonCallback(private val continuation: Continuation<String>) : (LocationInfo) -> Unit {
        override fun invoke(location: LocationInfo) {
            val obj = JSONObject()
            obj.put("longitude", location.longitude)
            obj.put("latitude", location.latitude)
            obj.put("province", location.province)
            obj.put("city", location.city)
            obj.put("area", location.area)
            obj.put("street", location.street)
            obj.put("address", location.address)
            // A continuation can be resumed only once, so this callback must fire once per
            // request.
            continuation.resumeWith(Result.success(obj.toString()))
        }
    }

    /**
     * 图片选择结果回调。
     */
    class ImageSelectCallback(private val continuation: Continuation<String>) :
        MediaResultCallback<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            try {
                // Only the first selected item is used. A null or empty list, or a blank path,
                // resumes with "", the same value onCancel gives.
                val imagePath = result?.getOrNull(0)?.I() ?: ""
                if (imagePath.isBlank()) {
                    continuation.resumeWith(Result.success(""))
                    return
                }
                val obj = JSONObject()
                obj.put("imagePath", imagePath)
                obj.put("imageData", ImageEncoder.encode(imagePath))
                continuation.resumeWith(Result.success(obj.toString()))
            } catch (e: JSONException) {
                e.printStackTrace()
                continuation.resumeWith(Result.success(""))
            }
        }

        override fun onCancel() {
            continuation.resumeWith(Result.success(""))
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
        override fun invoke() {
            val model = ShareModel()
            model.contentType = ShareContentType.fromValue(map["contentType"])
            map["shareTitle"]?.let { model.title = it }
            map["shareBrief"]?.let { model.description = it }
            map["shareLink"]?.let { model.shareUrl = it }
            map["shareImageURL"]?.let { model.shareImageURL = it }
            model.shareType = NewsShareType.fromValue(map["shareType"])
            model.brand = NewsShareType.brandOf(model.shareType!!)
            val mainJsonModel: MainJsonModel? = AppFramework.getMainJsonModel()
            val key = "shareFixedImage"
            // An empty name here turns the fixed image off and sends the flow to the request's own
            // image fields below.
            val inputImageUrl = mainJsonModel?.basicProperty?.takeIf { it.u(key) }
                ?.t(key)?.m() ?: ""
            // The configured fixed image takes priority over the image sent in the request for
            // every content type except Image, whose own picture must be kept.
            if (inputImageUrl.isNotEmpty() && model.contentType != ShareContentType.Image) {
                // With a style dir "/s" and name "a.png" this gives "/s/images/global/a.png". With
                // no style dir, the same name is read from the bundled assets under images/global.
                val cacheUrl = if (AppFramework.getStyleDir().isNullOrEmpty()) "" else "${AppFramework.getStyleDir()}${File.separator}images${File.separator}global${File.separator}${inputImageUrl}"
                val bitmap = if (cacheUrl.isEmpty())
                {
                    CommonMethods.Companion.loadGlobalImage(inputImageUrl)
                }else{
                    BitmapFactory.decodeFile(cacheUrl)
                }
                // Falls back to the app icon when neither source decodes, so a thumbnail is still
                // set.
                val finalBitmap = bitmap ?: BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                model.thumbData = finalBitmap
                model.shareImage = finalBitmap
            } else {
                // These local-file bitmaps are set first, and the when below can replace them with
                // the app icon or a network image.
                val localPath = map["shareImageAbsPath"]
                if (localPath != null) {
                    model.shareImageAbsPath = localPath
                    model.shareImage = BitmapFactory.decodeFile(localPath)
                    model.thumbData = BitmapFactory.decodeFile(localPath)
                }
                val shareImageType = map["shareImageType"]!!
                val shareImageURL = model.shareImageURL.orEmpty()
                // A non-empty URL with any type other than "networkURL" leaves the images set
                // above unchanged.
                when {
                    shareImageURL.isEmpty() -> {
                        val bitmap = BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                    shareImageType == "networkURL" -> {
                        val bitmap: Bitmap = try {
                            val url = model.shareImageURL!!
                            // Both "http" and "https" URLs go through Glide as a 100x100
                            // thumbnail. Other strings are passed to BitmapLoader.
                            if (url.startsWith("http")) {
                                val thumbnailUrl = UrlUtils.toThumbnailUrl(url, 100, 100)
                                // submit().get() blocks until the bitmap is loaded, and Glide
                                // rejects this call on the main thread, so invoke must run on a
                                // background thread.
                                Glide.with(activity).asBitmap().load(thumbnailUrl).submit().get()
                            } else {
                                BitmapLoader.load(url)
                            }
                        } catch (e: Exception) {
                            BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        }
                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                }
            }
            callback(model)
        }
    }

    /**
     * 权限申请理由弹窗处理工具类。
     */
    object RationaleDialogHandler : PermissionUtils.OnRationaleListener {
        override fun rationale(
            activity: UtilsTransActivity,
            permissions: List<String>,
            shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            // Agree continues the pending permission request and Cancel abandons it, through
            // ShouldRequest.again.
            AlertDialog.Builder(activity)
                .setTitle(ResUtils.getString(R.string.hmas_permission_apply))
                .setMessage(ResUtils.getString(R.string.hmas_apply_read_write_permissions_tip))
                .setPositiveButton(ResUtils.getString(R.string.hmas_agree), ConfirmClickListener(shouldRequest))
                .setNegativeButton(ResUtils.getString(R.string.hmas_cancel), CancelClickListener(shouldRequest)).show()
        }

        class ConfirmClickListener(private val callback: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                callback.again(true)
            }
        }

        class CancelClickListener(private val callback: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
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
        override fun callback(
            isAllGranted: Boolean,
            granted: List<String>,
            deniedForever: List<String>,
            denied: List<String>
        ) {
            // Only full approval yields true. Every denial resumes with false.
            if (isAllGranted) {
                continuation.resumeWith(Result.success(true))
            } else if (deniedForever.isNotEmpty()) {
                AppLog.log(TAG, "前往系统设置")
                // For permanent denials the settings screens are opened and false is returned at
                // once. The result does not wait for the user to come back from settings.
                PermissionSettings.open(AppSettingsIntent.create(activity, permissions))
                PermissionUtils.launchAppDetailsSettings() //打开应用详情设置页
                continuation.resumeWith(Result.success(false))
            } else {
                continuation.resumeWith(Result.success(false))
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
        override fun invoke(shareModel: ShareModel) {
            try {
                // Exceptions thrown by share itself go to onError. onDone is then reached only
                // through ShareResultCallback.
                ShareManager.share(activity, shareModel, ShareResultCallback(onDone))
            } catch (t: Throwable) {
                onError(t)
            }
        }

        class ShareResultCallback(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            /**
             * The share result is ignored: onDone runs after both success and failure.
             */
            override fun invoke(result: Boolean) {
                onShareComplete()
                onDone()
            }
        }
    }
    /**
     * 图片下载回调。
     */
    class ImageDownloadObserver(private val holder: Ref.ObjectRef<Bitmap?>) : Observer<File> {
        override fun onSubscribe() {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
        }

        override fun onNext(t: File) {
            AppLog.log("ConfigCenter", "downloadWithUrl -- onNext")
            // Replaces the held bitmap with the decoded file, or with null if the file does not
            // decode. Errors leave the holder unchanged.
            holder.element = BitmapFactory.decodeFile(t.path)
        }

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
        override fun onRecordFinished(str: String?) {
            // A null path means nothing was recorded, so an "error:"-prefixed message is returned
            // instead of JSON.
            if (str == null) {
                callback("error:请先录音")
                return
            }
            val map = hashMapOf<String, Any?>()
            // The duration is read from the shared recorder instance at the moment recording
            // finishes.
            map["audioDuration"] = AudioRecorder.getInstance(
                BaseApplication.getInstance()
            ).getDuration()
            map["audioData"] = encodeFileToBase64(str)
            map["localPath"] = str
            callback(JsonUtils.toJson(map))
        }

        override fun onRecordCancel() {
        }
    }
}
