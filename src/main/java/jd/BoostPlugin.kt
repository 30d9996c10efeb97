package jd

import be.FlutterBridge
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The app's engine plugin: once attached it opens the app's method channel and lets the page
 * requests that waited for the engine go.
 */
class BoostPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        FlutterChannel.attach(binding.binaryMessenger)
        FlutterBridge.instance.onEngineReady()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        FlutterChannel.detach()
    }
}
