package be

/**
 * A Flutter page to open: its page url (the Flutter page name), how many seconds it may wait for
 * the engine, and its parameters.
 */
class FlutterRequest private constructor(
    val url: String,
    val timeoutSeconds: Int,
    val params: Map<String, Any>,
) {
    class Builder {
        private var url = ""
        private var timeoutSeconds = 0
        private var params: Map<String, Any> = emptyMap()

        fun url(url: String) = apply { this.url = url }

        fun timeout(seconds: Int) = apply { this.timeoutSeconds = seconds }

        fun params(params: Map<String, Any>) = apply { this.params = params }

        fun build() = FlutterRequest(url, timeoutSeconds, params)
    }
}
