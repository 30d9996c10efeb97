// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodCall (Flutter is not served here).
package io.flutter.plugin.common

/**
 * One call on a method channel: the method name and its arguments (a Map, a String or null).
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The value under [key] when the arguments are a Map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
