package network

import ol.u_2
import pl.h_2
import rl.k_2
import t8.f_2
import common.RequestIdGenerator
import common.RequestMethod
import http.HttpRequest
import http.HttpResponse
import interceptor.RequestInterceptor
import wk.e0_2
import wk.z_2
import util.JsonUtils
import util.ResponseTypeAdapterFactory
import logging.AppLog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

object ApiClient {
    private const val connectTimeout = 50000L
    private const val readTimeout = 50000L
    private const val writeTimeout = 50000L

    // OkHttp 客户端
    private val client: z_2 = z_2.a_2()
        .a(RequestInterceptor())
        .c(connectTimeout, TimeUnit.SECONDS)
        .H(readTimeout, TimeUnit.SECONDS)
        .L(writeTimeout, TimeUnit.SECONDS)
        .b()

    // Retrofit 实例
    private val api: ApiService = u_2.b_2()
        .g(client)
        .c("http://api-dev.example")
        .a(h_2.d())
        .b(k_2.a())
        .b(ql.a_2.a(f_2().c(ResponseTypeAdapterFactory()).d().b()))
        .e()
        .b(ApiService::class.java)

    private fun convertBody(response: HttpResponse<*>, body: e0_2): Any? {
        return response.converter
            .apply(body.r())
    }

    class PostCallback(private val response: HttpResponse<*>):
        rg.k_2<Any?> {
        override fun a(t: Any?) = response.callback.onSuccess(t)

        override fun b(e: Throwable) = response.callback.onError(e)

        override fun c(d: sg.c_2) = response.callback.onStart()

        override fun onComplete() = response.callback.onComplete()
    }

    class GetCallback(private val response: HttpResponse<*>): rg.k_2<Any?> {
        override fun a(t: Any?) = response.callback.onSuccess(t)

        override fun b(e: Throwable) = response.callback.onError(e)

        override fun c(d: sg.c_2) = response.callback.onStart()

        override fun onComplete() = response.callback.onComplete()
    }

    class DownloadCallback(private val response: HttpResponse<*>): ml.b_2<File> {
        override fun b(e: Throwable) = response.callback.onError(e)

        override fun c(d: ml.c_2) = response.callback.onStart()

        override fun onComplete() = response.callback.onComplete()

        override fun a(t: File) = response.callback.onSuccess(t)
    }

    private fun saveToFile(response: HttpResponse<*>, body: e0_2): File {
        val folder = File(response.fileDir)
        if (!folder.exists()) folder.mkdirs()
        val target = File(folder, response.fileName
        )
        body.a().use { inputStream ->
            FileOutputStream(target).use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                while (true) {
                    read = inputStream.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
            }
        }
        return target
    }

    private fun convertResponse(response: HttpResponse<*>, request: HttpRequest, body: e0_2): Any? {
        var result: Any = body
        val converter = response.converter
        // 不要求原始响应体时按字符串转换，字符串形式的空数组按空数组处理
        if (!request.returnSource) {
            result = body.r()
            if (result == "\"[]\"") result = "[]"
        }
        return converter.apply(result)
    }

    private fun download(request: HttpRequest, response: HttpResponse<*>) {
        api.downloadFile(request.url)
            .l(request.subscribeScheduler)
            .d(request.observeScheduler)
            .c { body -> saveToFile(response, body) }
            .a(DownloadCallback(response))
    }

    fun <T> executeSync(request: HttpRequest, clazz: Class<T>): T {
        val call = api.getWithQuery("token", request.url,
            request.params)
        val body = try {
            call.b()
        } catch (e: Exception) {
            AppLog.Logger.errorThrowable(e)
            null
        }
        var s = body?.r() ?: "{}"
        if (s == "\"[]\"") s = "[]"
        return JsonUtils.fromJson(s, clazz)
    }

    private fun get(request: HttpRequest, response: HttpResponse<*>) {
        api.getWithQuery("token", request.url,
            request.params)
            .n(request.subscribeScheduler)
            .g(request.observeScheduler)
            .f { body -> convertResponse(response, request, body) }
            .a(GetCallback(response))
    }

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

    private fun post(request: HttpRequest, response: HttpResponse<*>) {
        api.postForm("token", request.url,
            request.params)
            .n(request.subscribeScheduler)
            .g(request.observeScheduler)
            .f { body -> convertBody(response, body) }
            .a(PostCallback(response))
    }
}
