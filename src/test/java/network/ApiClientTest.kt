/*
 * Drives the app's HTTP paths against a MockWebServer and checks both what the server receives and
 * what the callbacks get. Those paths are CommonMethods.sendRequest, ApiClient.requestString and
 * executeSync, the share trigger, the version check and both download routes. setUp calls
 * useServer, so Rx work runs on the calling thread and the "main" config's APIs point at this
 * server. Each call therefore finishes before the next line runs. Responses are enqueued in the
 * order the requests will be made, because the server answers them first in, first out.
 * takeRequest hands recorded requests back in that same order.
 */
package network

import android.app.Activity
import app.common.CommonMethods
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.framework.FileConverter
import download.Downloader
import downloadtask.DownloadTarget
import http.HttpRequest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import vc.DownloadManager
import vc.Observer
import vc.RequestSource
import wc.DownloadCallback
import wc.DownloadRequest
import java.io.File

/** Requests as the web bridge (sendRequest), a share (reportTaskTrigger) and the home page (version check) send them. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * JUnit 4 builds a new instance for each test, so every test gets its own server and an empty
     * answers list.
     */
    private val server = MockWebServer()
    /**
     * Collects whatever the success and error callbacks receive. With trampolined schedulers,
     * arrival order equals call order, which is what the list assertions rely on.
     */
    private val answers = mutableListOf<Any?>()

    /**
     * Must run before any request, or the clients would still target the configured dev host
     * instead of the mock server.
     */
    @Before
    fun setUp() = useServer(server)

    /**
     * Shutting down frees the server's port between tests.
     */
    @After
    fun tearDown() = server.shutdown()

    @Test
    fun getAndPostCarryTokenIdAndParams() {
        // The token saved under this key is what later shows up as the access_token header on both
        // the GET and the POST.
        SpUtils.putString("flutter.hmas_token", "tok123")
        // This body is a JSON-encoded string. The first answer expected is [] without quotes, so
        // sendRequest unwraps a string body, while the object body below arrives as its raw text.
        server.enqueue(MockResponse().setBody("\"[]\""))
        server.enqueue(MockResponse().setBody("{\"ok\":1}"))
        CommonMethods.sendRequest(server.url("/list").toString(), "GET", JSONObject("{\"page\":2}"), { answers += it }, { answers += it })
        // The lowercase "post" is still sent as POST, and its params go into a form body rather
        // than the query.
        CommonMethods.sendRequest(server.url("/save").toString(), "post", JSONObject("{\"name\":\"a b\"}"), { answers += it }, { answers += it })
        assertEquals(listOf<Any?>("[]", "{\"ok\":1}"), answers)

        val get = server.takeRequest()
        assertEquals("GET", get.method)
        // The JSON number 2 reaches the server as the query text "2".
        assertEquals("2", get.requestUrl!!.queryParameter("page"))
        assertEquals("tok123", get.getHeader("access_token"))
        val post = server.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("tok123", post.getHeader("access_token"))
        val form = post.body.readUtf8()
        // The space is encoded as %20, and the request id is appended after the caller's params.
        // Passing form as the message shows the body if the check fails.
        assertTrue(form, form.startsWith("name=a%20b&xy_req_id="))
        // Every request gets its own id.
        assertNotEquals(get.requestUrl!!.queryParameter("xy_req_id"), form.substringAfter("xy_req_id="))
    }

    @Test
    fun errorsReachOnErrorAndSyncFallsBackToDefaults() {
        // The 500 is for requestString, and .single() proves that only the error callback fired,
        // with retrofit2.HttpException.
        server.enqueue(MockResponse().setResponseCode(500))
        // The 404 is for the first executeSync.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("{\"error_code\":200,\"result\":{\"template\":{\"template_notice\":\"hi\"}}}"))
        ApiClient.requestString(server.url("/x").toString(), "GET", emptyMap(), { answers += it }, { answers += it })
        assertTrue(answers.single() is retrofit2.HttpException)

        // A failed sync call still returns a model rather than throwing: error_code 0 and an empty
        // notice. The nested result and template objects are filled with defaults.
        val failed = ApiClient.executeSync(HttpRequest(server.url("/y").toString()), TaskTriggerModel::class.java)
        assertEquals(0, failed.error_code)
        assertEquals("", failed.result.template.template_notice)
        // The same call with a parsed body gets the real template_notice.
        val ok = ApiClient.executeSync(HttpRequest(server.url("/z").toString()), TaskTriggerModel::class.java)
        assertEquals("hi", ok.result.template.template_notice)
    }

    @Test
    fun taskTriggerNeedsTokenAndShowsNotice() {
        // With an empty token, reportTaskTrigger sends nothing at all, so the server's request
        // count stays 0.
        SpUtils.putString("flutter.hmas_token", "")
        CommonMethods.reportTaskTrigger()
        assertEquals(0, server.requestCount)

        SpUtils.putString("flutter.hmas_token", "tok123")
        // error_code 0 here; the notice from this body is what the toast later shows.
        server.enqueue(MockResponse().setBody("{\"error_code\":0,\"result\":{\"template\":{\"template_notice\":\"+5 points\"}}}"))
        CommonMethods.reportTaskTrigger()
        val sent = server.takeRequest()
        assertEquals("/task/trigger", sent.requestUrl!!.encodedPath)
        val form = sent.body.readUtf8()
        // The form starts with task_key=share followed by a timestamp field.
        assertTrue(form, form.startsWith("task_key=share&timestamp="))
        assertEquals("+5 points", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun versionCheckShowsDialog() {
        // A plain Activity is enough to host the update dialog.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // First check: is_update "0" yields false and no dialog.
        server.enqueue(MockResponse().setBody("{\"error_code\":200,\"result\":{\"is_update\":\"0\"}}"))
        // Second check: is_update "1" in force mode yields true and a showing dialog.
        server.enqueue(MockResponse().setBody("{\"error_code\":200,\"result\":{\"is_update\":\"1\",\"upgrade_mode\":\"force\"}}"))
        CommonMethods.checkAppUpdate(activity, { answers += it })
        assertEquals(null, ShadowDialog.getLatestDialog())
        CommonMethods.checkAppUpdate(activity, { answers += it })
        assertEquals(listOf<Any?>(false, true), answers)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Only the first recorded request's path is checked; it is the first check's request.
        assertEquals("/version/check", server.takeRequest().requestUrl!!.encodedPath)
    }

    @Test
    fun downloadsWriteTheBodyToTheNamedFile() {
        // Files land in the Robolectric app's cache dir.
        val dir = RuntimeEnvironment.getApplication().cacheDir.path
        server.enqueue(MockResponse().setBody("ad-bytes"))
        // The queue is consumed in order ad.png, gone.png, img. gone.png's 404 therefore reaches
        // onError as an HttpException.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("image-bytes"))
        // Records file contents on success, or the error's class name on failure, so one list
        // captures both outcomes in order.
        val observer = object : Observer<File> {
            override fun onNext(t: File) { answers += t.readText() }
            override fun onError(e: Throwable) { answers += e.javaClass.simpleName }
        }
        for (name in listOf("ad.png", "gone.png")) {
            DownloadManager.download(DownloadRequest(server.url("/$name").toString()),
                DownloadCallback(File::class.java, observer = observer, cachePath = dir, cacheFileName = name), RequestSource.Network)
        }
        // saveImage's way: synchronous, the converter writes the file.
        Downloader.download(DownloadRequest(server.url("/img").toString(), isSync = true),
            DownloadTarget(File::class.java, FileConverter(dir, "img"), { answers += it.readText() }), RequestSource.Network)
        // Order matches the requests: two DownloadManager calls, then the synchronous Downloader.
        assertEquals(listOf<Any?>("ad-bytes", "HttpException", "image-bytes"), answers)
        // DownloadManager wrote the body under cacheFileName in cachePath.
        assertEquals("ad-bytes", File(dir, "ad.png").readText())
    }
}
