package interceptor

import app.common.CommonMethods
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/**
 * Adds the app's request headers (the framework info that getRequestHeader also gives) to every
 * request.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headers = request.headers.newBuilder()
        val info = JSONObject(CommonMethods.getFrameworkInfoJson())
        info.keys().forEach { key ->
            headers.removeAll(key)
            headers.addUnsafeNonAscii(key, info.optString(key))
        }
        return chain.proceed(request.newBuilder().headers(headers.build()).build())
    }
}
