package com.zenbefen.android.mod_flutter

import fb.MethodInvokerRegistry

/**
 * Carries FlutterBridge.invoke calls to the Flutter side over [FlutterChannel].
 */
class FlutterMethodInvoker : MethodInvokerRegistry.Invoker {
    override fun invoke(method: String, arguments: Any?, callback: (Any?) -> Unit) {
        FlutterChannel.invokeMethod(method, arguments, callback)
    }
}
