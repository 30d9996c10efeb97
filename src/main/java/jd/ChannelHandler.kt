package jd

import app.common.CommonMethods
import app.common.ScanCallbackHolder
import be.FlutterBridge
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.lib_architecture.model.ShareRequest
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import utils.JsonUtils

/**
 * Answers the Flutter side's calls with the app's native code: the app config
 * (`hmasGetAppConfig`), the scan, the share page's share and the routes it opens. The arguments
 * come as a Map or a JSON string; other calls are left to the next handler.
 */
class ChannelHandler : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val args = arguments(call)
        when (call.method) {
            "hmasGetAppConfig" -> result.success(CommonMethods.getAppConfig(args))
            // The caller stops waiting once answered, so a later scan without a caller
            // (goToNativeScan) goes to the scheme handler, not to this spent result.
            "getScanQRCode" -> CommonMethods.getScanQRCode {
                ScanCallbackHolder.setCallback(null)
                result.success(it)
            }
            // The share page's share: answered once it has ended, and the web page hears it too.
            "requestShareTo" -> FlutterBridge.instance.activity.let { activity ->
                val share = JsonUtils.fromJson(args.toJSONString(), ShareRequest::class.java)
                CommonMethods.getShareData(activity, share.toMapWithoutPosters(), CommonMethods.ShareStartAction(
                    activity, { result.error("share", it.message, null) }, { result.success(null) }))
            }
            else -> if (openPage(call.method, args)) result.success(null) else result.notImplemented()
        }
    }

    /** Opens the page that [method] names; false when [method] names none. */
    private fun openPage(method: String, args: JSONObject): Boolean {
        when (method) {
            "openRoute" -> CommonMethods.openRoute(args.getString("route"))
            "openLoginPage" -> CommonMethods.openLoginPage(if (args.isEmpty()) null else params(args))
            "openCommentPage" -> CommonMethods.openCommentPage(FlutterBridge.instance.activity, params(args))
            "openCommentInputPage" -> CommonMethods.openCommentInputPage(FlutterBridge.instance.activity, params(args))
            "openSharePage" -> CommonMethods.openSharePage(FlutterBridge.instance.activity, params(args))
            "goToNativeScan" -> CommonMethods.goToNativeScan()
            else -> return false
        }
        return true
    }

    private fun arguments(call: MethodCall): JSONObject = when (val arguments = call.arguments) {
        null -> JSONObject()
        is String -> if (arguments.isBlank()) JSONObject() else JSON.parseObject(arguments)
        else -> JSON.parseObject(JSON.toJSONString(arguments))
    }

    private fun params(args: JSONObject): MutableMap<String, Any> =
        args.filterValues { it != null }.mapValues { it.value!! }.toMutableMap()
}
