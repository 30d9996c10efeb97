/*
 * Sends HTTP requests through one Retrofit ApiService built on an OkHttp client with a request
 * interceptor and a synchronous RxJava call adapter. request stamps each call with a request id,
 * then routes it by method. GET and POST bodies pass through the response's converter to its
 * callback, while downloads are written to a file and that File is delivered instead. Threads come
 * from the HttpRequest's schedulers, and GET and POST send the user token as a header. executeSync
 * blocks for a GET, and the lambda overloads and checkVersion build the HttpRequest/HttpResponse
 * pair for callers.
 */
package network

import app.common.CommonMethods
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import common.RequestIdGenerator
import common.RequestMethod
import app.common.UrlUtils
import com.zenbefen.android.lib_architecture.framework.FrameworkConfig
import com.zenbefen.android.lib_architecture.model.ApiBean
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.lib_base.base.BaseApplication
import http.HttpCallback
import http.HttpRequest
import http.JsonConverter
import http.HttpResponse
import interceptor.RequestInterceptor
import utils.JsonUtils
import util.ResponseTypeAdapterFactory
import logging.AppLog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Timeouts are in milliseconds, so 50000 means 50 seconds for connect, read and write alike.
     */
    private const val connectTimeout = 50000L
    private const val readTimeout = 50000L
    private const val writeTimeout = 50000L

    // OkHttp 客户端
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(RequestInterceptor())
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        .build()

    // Retrofit 实例
    private val api: ApiService = Retrofit.Builder()
        .client(client)
        .baseUrl("http://api-dev.example")
        .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(ResponseTypeAdapterFactory()).setLenient().create()))
        .build()
        .create(ApiService::class.java)

    /**
     * Used only by post: it always reads the body as text and ignores returnSource and the
     * quoted-array case that convertResponse handles.
     */
    private fun convertBody(response: HttpResponse<*>, body: ResponseBody): Any? {
        return response.converter
            .apply(body.string())
    }

    /**
     * Bridges RxJava events to the response's callback: subscribing fires onStart, each converted
     * value fires onSuccess, and the stream ends in onComplete or onError.
     */
    class PostCallback(private val response: HttpResponse<*>):
        Observer<Any> {
        override fun onNext(t: Any) = response.callback.onSuccess(t)

        override fun onError(e: Throwable) = response.callback.onError(e)

        override fun onSubscribe(d: Disposable) = response.callback.onStart()

        override fun onComplete() = response.callback.onComplete()
    }

    /**
     * Same event mapping as PostCallback, used for GET.
     */
    class GetCallback(private val response: HttpResponse<*>): Observer<Any> {
        override fun onNext(t: Any) = response.callback.onSuccess(t)

        override fun onError(e: Throwable) = response.callback.onError(e)

        override fun onSubscribe(d: Disposable) = response.callback.onStart()

        override fun onComplete() = response.callback.onComplete()
    }

    /**
     * Same mapping for the download Flowable, delivering the saved File rather than the body.
     */
    class DownloadCallback(private val response: HttpResponse<*>): Subscriber<File> {
        override fun onError(e: Throwable) = response.callback.onError(e)

        // A subscriber gets nothing until it requests: ask for the whole stream.
        override fun onSubscribe(d: Subscription) = response.callback.onStart().also { d.request(Long.MAX_VALUE) }

        override fun onComplete() = response.callback.onComplete()

        override fun onNext(t: File) = response.callback.onSuccess(t)
    }

    /**
     * Creates fileDir if it is missing and copies the body into fileName inside it, overwriting
     * any existing file. use closes both streams even on failure, and an IOException thrown here
     * leaves map and reaches onError.
     */
    private fun saveToFile(response: HttpResponse<*>, body: ResponseBody): File {
        val folder = File(response.fileDir)
        if (!folder.exists()) folder.mkdirs()
        val target = File(folder, response.fileName
        )
        body.byteStream().use { inputStream ->
            FileOutputStream(target).use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                while (true) {
                    read = inputStream.read(buffer)
                    // read returns -1 only at end of stream; a read of 0 bytes writes nothing and
                    // loops again.
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
            }
        }
        return target
    }

    /**
     * With returnSource set, the converter receives the ResponseBody itself. Otherwise it gets the
     * text, and a body that is exactly "[]" wrapped in double quotes becomes the bare "[]".
     */
    private fun convertResponse(response: HttpResponse<*>, request: HttpRequest, body: ResponseBody): Any? {
        var result: Any = body
        val converter = response.converter
        // 不要求原始响应体时按字符串转换，字符串形式的空数组按空数组处理
        if (!request.returnSource) {
            result = body.string()
            if (result == "\"[]\"") result = "[]"
        }
        return converter.apply(result)
    }

    private fun download(request: HttpRequest, response: HttpResponse<*>) {
        // With the synchronous call adapter, the HTTP call runs on subscribeScheduler. The map
        // sits after observeOn, so the file is written on observeScheduler.
        api.downloadFile(request.url)
            .subscribeOn(request.subscribeScheduler)
            .observeOn(request.observeScheduler)
            .map { body -> saveToFile(response, body) }
            .subscribe(DownloadCallback(response))
    }

    /**
     * Blocks the calling thread for the first body of a GET. Any failure is logged and treated as
     * the text "{}", so the caller gets JsonUtils' result for "{}" rather than an exception.
     * Unlike request, this adds no xy_req_id.
     */
    fun <T> executeSync(request: HttpRequest, clazz: Class<T>): T {
        val call = api.getWithQuery(CommonMethods.getUserToken(), request.url,
            request.params)
        val body = try {
            call.blockingFirst()
        } catch (e: Exception) {
            AppLog.errorThrowable(e)
            null
        }
        var json = body?.string() ?: "{}"
        if (json == "\"[]\"") json = "[]"
        return JsonUtils.fromJson(json, clazz)
    }

    /**
     * Conversion sits after observeOn, so it runs on observeScheduler, not on the network thread.
     */
    private fun get(request: HttpRequest, response: HttpResponse<*>) {
        api.getWithQuery(CommonMethods.getUserToken(), request.url,
            request.params)
            .subscribeOn(request.subscribeScheduler)
            .observeOn(request.observeScheduler)
            // RxJava passes no null: a converter that gives null ends in onError.
            .map { body -> convertResponse(response, request, body)!! }
            .subscribe(GetCallback(response))
    }

    /**
     * This mutates request.params, so reusing one HttpRequest replaces its previous id. Methods
     * other than GET, POST and DOWNLOAD fall into the empty branch and no callback is ever called.
     */
    fun <R> request(request: HttpRequest, response: HttpResponse<R>) {
        // 每次请求附带唯一的请求标识
        request.params["xy_req_id"] = "${System.currentTimeMillis()}${RequestIdGenerator.nextSuffix()}0"
        when (request.method) {
            RequestMethod.GET -> get(request, response)
            RequestMethod.POST -> post(request, response)
            RequestMethod.DOWNLOAD -> download(request, response)
            else -> {}
        }
    }

    /**
     * Sends params as form fields. Conversion runs on observeScheduler, and a null from the
     * converter fails with a NullPointerException that reaches onError.
     */
    private fun post(request: HttpRequest, response: HttpResponse<*>) {
        api.postForm(CommonMethods.getUserToken(), request.url,
            request.params)
            .subscribeOn(request.subscribeScheduler)
            .observeOn(request.observeScheduler)
            .map { body -> convertBody(response, body)!! }
            .subscribe(PostCallback(response))
    }

    /**
     * Sends [params] to [url] by [method] ("GET" or "POST") and hands the answer, parsed as
     * [clazz], to [onNext]; failures go to [onError].
     */
    fun <T> request(url: String, method: String, params: Map<String, String>, clazz: Class<T>,
        onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // toMutableMap copies params, so stamping the request id does not change the caller's map.
        request(HttpRequest(url, RequestMethod.parse(method), params.toMutableMap()),
            HttpResponse<T>(JsonConverter(clazz), HttpCallback.of(onNext, onError)))
    }

    /** Like [request], handing the answer's text to [onNext]. */
    fun requestString(url: String, method: String, params: Map<String, String>,
        onNext: (String) -> Unit, onError: (Throwable) -> Unit) {
        request(url, method, params, String::class.java, onNext, onError)
    }

    /**
     * Asks the version API of the config ("dataBinding.versionUpdate.api" in the main config)
     * about this version and hands the answer to [onNext]; failures, and a missing API, go to
     * [onError].
     */
    fun checkVersion(onNext: (VersionUpdateBean) -> Unit, onError: (Throwable) -> Unit) {
        // A null at any step, whether no main config, no value at that path or no ApiBean, leaves
        // api null.
        val main = FrameworkConfig.getConfigs()["main"]
        val api = main?.let { JsonUtils.getString(it, "dataBinding.versionUpdate.api") }
            ?.let { JsonUtils.fromJson<ApiBean>(it, ApiBean::class.java) }
        // An empty url also counts as missing. onError is then called at once on the caller's
        // thread and no request starts.
        if (api == null || api.url.isEmpty()) {
            onError(IllegalStateException("no version API configured"))
            return
        }
        val versionCode = UrlUtils.getVersionCode(BaseApplication.getInstance()).toString()
        // The method defaults to GET when the bean gives none. version_code is the app's version
        // code as text.
        request(api.url, api.method ?: "GET", mapOf("version_code" to versionCode, "platform" to "android"),
            VersionUpdateBean::class.java, onNext, onError)
    }
}
