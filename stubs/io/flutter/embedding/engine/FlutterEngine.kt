// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine (Flutter is not served here).
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry

/**
 * An engine: its messenger and its plugins. It runs no Dart code; the Flutter side is played
 * through [dartExecutor].
 */
class FlutterEngine(context: Context) {

    val dartExecutor = DartExecutor()

    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor)
    )
}
