// Stand-in for the Flutter engine's plugin registry (io.flutter.embedding.engine.plugins.PluginRegistry).
package io.flutter.embedding.engine.plugins

/**
 * The plugins attached to one engine.
 */
class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {

    private val plugins = LinkedHashMap<Class<*>, FlutterPlugin>()

    /** Attaches [plugin] unless a plugin of its class is attached already. */
    fun add(plugin: FlutterPlugin) {
        if (plugins.containsKey(plugin.javaClass)) return
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }
}
