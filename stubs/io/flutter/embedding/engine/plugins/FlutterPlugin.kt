// Stand-in for the Flutter engine's io.flutter.embedding.engine.plugins.FlutterPlugin (Flutter is not served here).
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

/**
 * A native plugin that an engine attaches.
 */
interface FlutterPlugin {

    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /** What a plugin gets from the engine it is attached to. */
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}
