// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel (Flutter is not served here).
package io.flutter.plugin.common

/**
 * A named channel of method calls between native code and the Flutter side.
 */
class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    /** Answers one method call. */
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    /** Handles the calls that arrive on a channel. */
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result) {
        messenger.send(name, MethodCall(method, arguments), callback)
    }
}
