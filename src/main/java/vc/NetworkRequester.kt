package vc

import http.HttpRequest
import network.ApiClient
import wc.ApiRequest
import wc.ResponseHandler

/**
 * Runs an ApiRequest through ApiClient and hands the answer to the handler.
 */
object NetworkRequester {
    fun <T> execute(request: ApiRequest, handler: ResponseHandler<T>, requestSource: RequestSource = RequestSource.Network) {
        ApiClient.request(
            HttpRequest(request.url, request.method, request.params.toMutableMap(), subscribeScheduler = requestSource.scheduler),
            handler.toResponse()
        )
    }
}
