/*
 * Declares the Retrofit endpoints that ApiClient calls, each taking its URL per call through @Url.
 * GET sends params as a query and POST as form fields, both with an access_token header; the
 * download sends neither.
 */
package network

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    @Streaming
    fun downloadFile(@Url url: String): Flowable<ResponseBody>

    @GET
    fun getWithQuery(
        @Header("access_token") token: String,
        @Url url: String,
        @QueryMap query: MutableMap<String, String>): Observable<ResponseBody>

    @POST
    @FormUrlEncoded
    fun postForm(@Header("access_token") token: String,
        @Url url: String,
        @FieldMap form: MutableMap<String, String>): Observable<ResponseBody>
}
