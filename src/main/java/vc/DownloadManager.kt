package vc

import common.RequestMethod
import http.HttpCallback
import http.HttpRequest
import http.HttpResponse
import http.JsonConverter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import network.ApiClient
import storage.SpUtils
import wc.DownloadCallback
import wc.DownloadRequest
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads through ApiClient (the home ad, saved images: download.Downloader hands on to it) and
 * keeps small values saved under a request's url.
 */
object DownloadManager {

    /** The latest cancelable download of each url. */
    private val current = ConcurrentHashMap<String, Any>()

    fun <T> download(request: DownloadRequest, callback: DownloadCallback<T>, source: RequestSource) {
        val token = Any()
        if (request.isCancelable) current[request.url] = token
        // A cancelable download answers only while no later one of the same url has started.
        fun live() = !request.isCancelable || current[request.url] === token
        val transformer = callback.transformer
        val httpRequest = HttpRequest(
            request.url,
            if (transformer != null) RequestMethod.GET else RequestMethod.DOWNLOAD,
            returnSource = true,
            subscribeScheduler = if (request.isSync) Schedulers.trampoline() else source.scheduler,
            observeScheduler = if (request.isSync) Schedulers.trampoline() else AndroidSchedulers.mainThread(),
        )
        val observer = callback.observer
        ApiClient.request(httpRequest, HttpResponse(transformer ?: JsonConverter(callback.clazz), object : HttpCallback {
            override fun onStart() {
                if (live()) observer.onStart()
            }

            override fun onSuccess(result: Any?) {
                if (live()) observer.onNext(callback.clazz.cast(result))
            }

            override fun onError(e: Throwable) {
                if (live()) observer.onError(e)
                current.remove(request.url, token)
            }

            override fun onComplete() {
                if (live()) observer.onComplete()
                current.remove(request.url, token)
            }
        }, callback.cachePath, callback.cacheFileName))
    }

    /** Saves the request's value ([DownloadRequest.value]) under its url as key. */
    fun save(request: DownloadRequest) {
        SpUtils.putString(request.url, request.value?.toString() ?: "")
    }
}
