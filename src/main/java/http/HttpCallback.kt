package http

/**
 * Receives the course of one ApiClient request.
 */
interface HttpCallback {
    fun onStart()

    fun onSuccess(result: Any?)

    fun onError(e: Throwable)

    fun onComplete()

    companion object {
        /** A callback that hands the converted result to [onNext] and failures to [onError]. */
        fun <T> of(onNext: (T) -> Unit, onError: (Throwable) -> Unit): HttpCallback = object : HttpCallback {
            override fun onStart() {
                logging.AppLog.debugTagged("ApiClient", "request started")
            }

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(result: Any?) = onNext(result as T)

            override fun onError(e: Throwable) = onError.invoke(e)

            override fun onComplete() {
                logging.AppLog.debugTagged("ApiClient", "request completed")
            }
        }
    }
}
