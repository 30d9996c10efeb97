// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor (Flutter is not served here).
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The engine's messenger. Besides the native end it holds the Flutter side's end, so that a run
 * (or a test) can play the Flutter side: register the Flutter side's handlers with
 * [setDartMethodHandler] and make the Flutter side's calls with [invokeFromDart].
 */
class DartExecutor : BinaryMessenger {

    private val nativeHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) nativeHandlers.remove(channel) else nativeHandlers[channel] = handler
    }

    override fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = dartHandlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(call, result)
    }

    /** Sets (or clears with null) the Flutter side's handler of native calls on [channel]. */
    fun setDartMethodHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    /** A call from the Flutter side on [channel]; the native handler answers [result]. */
    fun invokeFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = nativeHandlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }
}
