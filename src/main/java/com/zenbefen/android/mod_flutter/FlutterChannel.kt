package com.zenbefen.android.mod_flutter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import logging.AppLog

/**
 * The app's method channel to the Flutter side. A call from Flutter goes to the registered
 * handlers in turn: a handler that answers notImplemented passes it to the next one.
 */
object FlutterChannel {

    const val CHANNEL_NAME = "hmas_channel"
    private const val TAG = "FlutterChannel"

    private val handlers = ArrayList<MethodChannel.MethodCallHandler>()
    private var channel: MethodChannel? = null

    fun registerMethodHandler(handler: MethodChannel.MethodCallHandler) {
        if (!handlers.contains(handler)) handlers.add(handler)
    }

    /** Opens the channel on the engine's messenger; called when the plugin is attached. */
    fun attach(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, CHANNEL_NAME).apply {
            setMethodCallHandler { call, result -> dispatch(call, result, 0) }
        }
    }

    fun detach() {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /** Calls [method] on the Flutter side; [callback] gets the answer, or null when it failed. */
    fun invokeMethod(method: String, arguments: Any?, callback: (Any?) -> Unit) {
        val channel = channel ?: return callback(null).also { AppLog.errorTagged(TAG, "no engine for $method") }
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = callback(result)

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                AppLog.errorTagged(TAG, "$method: $errorCode $errorMessage")
                callback(null)
            }

            override fun notImplemented() {
                AppLog.errorTagged(TAG, "$method is not implemented on the Flutter side")
                callback(null)
            }
        })
    }

    private fun dispatch(call: MethodCall, result: MethodChannel.Result, index: Int) {
        val handler = handlers.getOrNull(index) ?: return result.notImplemented()
        handler.onMethodCall(call, object : MethodChannel.Result {
            override fun success(value: Any?) = result.success(value)

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                result.error(errorCode, errorMessage, errorDetails)

            override fun notImplemented() = dispatch(call, result, index + 1)
        })
    }
}
