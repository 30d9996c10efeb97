// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (Flutter is not served here).
package io.flutter.plugin.common

/**
 * The native end of the link to the Flutter side. The stand-in passes calls as objects instead of
 * encoded bytes.
 */
interface BinaryMessenger {

    /** Sets (or clears with null) the native handler of calls that the Flutter side makes on [channel]. */
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    /** Sends a native call on [channel] to the Flutter side; its answer comes back to [result]. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result)
}
