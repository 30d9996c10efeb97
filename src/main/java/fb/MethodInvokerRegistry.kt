package fb

/**
 * Holds the invoker that carries native calls to the Flutter side (registered at start by
 * FlutterInitializer), so that code below the Flutter module can reach it.
 */
object MethodInvokerRegistry {

    /** Calls [method] on the other side and hands its answer (null when it failed) to [callback]. */
    interface Invoker {
        fun invoke(method: String, arguments: Any?, callback: (Any?) -> Unit)
    }

    private var invoker: Invoker? = null

    fun register(invoker: Invoker) {
        this.invoker = invoker
    }

    fun invoker(): Invoker? = invoker
}
