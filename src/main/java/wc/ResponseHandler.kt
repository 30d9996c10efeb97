package wc

import http.HttpCallback
import http.HttpResponse
import http.JsonConverter
import vc.Observer

/**
 * Handles an API answer: the body is converted to [responseType] and handed to [observer].
 */
class ResponseHandler<T>(val responseType: Class<*>, val observer: Observer<T>) {

    fun toResponse(): HttpResponse<T> = HttpResponse(JsonConverter(responseType), object : HttpCallback {
        override fun onStart() = observer.onStart()

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess(result: Any?) = observer.onNext(result as T)

        override fun onError(e: Throwable) = observer.onError(e)

        override fun onComplete() = observer.onComplete()
    })
}
