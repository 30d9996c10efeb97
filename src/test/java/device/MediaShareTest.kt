/*
 * Drives CommonMethods' media and share helpers under Robolectric and checks what their callbacks
 * answer. It covers saving images from an HTTP URL and from a data URL, measuring and then
 * clearing the cache, stopping a recording twice, and sharing with a report sent to a local
 * server. Each test collects callback answers in a list and compares the list afterwards. The two
 * tests that need HTTP start and shut down their own MockWebServer.
 */
package device

import android.app.Activity
import android.graphics.Bitmap
import android.util.Base64
import app.common.AudioRecorder
import app.common.CommonMethods
import com.zenbefen.android.lib_architecture.framework.AppFramework
import android.content.Intent
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qa.ShareManager
import storage.SpUtils

@RunWith(RobolectricTestRunner::class)
class MediaShareTest {
    @Test
    fun saveImageFromUrlAndData() {
        screen()
        // A 4×4 bitmap compressed to PNG gives real image bytes. The same bytes are served once
        // over HTTP and once inlined as Base64 in a data URL.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val server = MockWebServer().apply { enqueue(MockResponse().setBody(Buffer().write(png))); start() }
        val answers = mutableListOf<Boolean>()
        for (url in listOf(server.url("/a.png"), "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)))
            CommonMethods.saveImage("""{"url":"$url"}""", app, false) { answers += it }
        // A JSON argument without url must add no answer: the check below expects exactly the two
        // true answers from the calls above, read without waiting.
        CommonMethods.saveImage("""{"name":"no url"}""", app, false) { answers += it }
        assertEquals(listOf(true, true), answers)
        // Confirms that the HTTP case really fetched from the server rather than succeeding some
        // other way.
        assertTrue(server.takeRequest().path!!.startsWith("/a.png"))
        server.shutdown()
    }

    @Test
    fun cacheSizeAndClear() {
        screen()
        File(app.cacheDir, "big.bin").writeBytes(ByteArray(1024 * 1024))
        val answers = mutableListOf<String>()
        // clearCache starts only inside the size callback, so the size is measured before anything
        // is removed.
        CommonMethods.getCacheSize { answers += it; CommonMethods.clearCache { answers += it } }
        assertTrue(waitFor { answers.size == 2 })
        // The 1024 × 1024-byte file reads as 1.00M; once cleared, the size reads 0M and the file
        // itself is gone.
        assertEquals(listOf("1.00M", "0M"), answers)
        assertFalse(File(app.cacheDir, "big.bin").exists())
    }

    @Test
    fun recordAudio() {
        val activity = screen()
        val answers = mutableListOf<String>()
        // With the permission granted, the request answers "true", which becomes answers[0].
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO")
        CommonMethods.requestMicrophonePermission(activity) { answers += it }
        // Writes eight bytes through reflection into the recorder's private file field, so that
        // stopRecording finds a recording to hand back.
        val rec: Any = AudioRecorder.getInstance(app)
        (rec.javaClass.getDeclaredField("file").also { it.isAccessible = true }.get(rec) as File).writeBytes(ByteArray(8))
        // The first stop answers a JSON object (answers[1]); the second, with the recording
        // already handed back, answers a string starting with error:.
        CommonMethods.stopRecording { answers += it }
        CommonMethods.stopRecording { answers += it }
        val json = JSONObject(answers[1])
        assertTrue(json.getString("localPath").endsWith(".m4a") && json.has("audioDuration"))
        // audioData is the eight written bytes in Base64, ending in a line break.
        assertEquals(listOf("true", "AAAAAAAAAAA=\n", "error:请先录音"), listOf(answers[0], json.getString("audioData"), answers[2]))
    }

    @Test
    fun shareReportsTaskTriggerOnSuccess() {
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("""{"error_code":200}""")); start() }
        // Points the main config's API host at the mock server so that the share report lands
        // there.
        AppFramework.updateConfig("main", app.assets.open("configs/main.json").reader().readText()
            .replace("http://api-dev.example", server.url("/").toString().trimEnd('/')))
        val activity = screen()
        SpUtils.putString("flutter.hmas_token", "tok")
        val args = mapOf("shareTitle" to "标题", "shareLink" to "https://e.x/1", "shareImageType" to "local")
        val results = mutableListOf<String>()
        // Two rounds share the same args: the first share screen answers RESULT_OK and the second
        // RESULT_CANCELED, and each round's callback must match its answer.
        for (answer in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            CommonMethods.shareContent(activity, args, { results += "ok" }, { results += "fail" })
            assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
            val share = shadowOf(activity).nextStartedActivityForResult
            // The started intent wraps the real share intent in EXTRA_INTENT; its text leads with
            // the share title.
            assertTrue(share.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("标题"))
            ShareManager.onActivityResult(activity, share.requestCode, answer, null)
        }
        assertEquals(listOf("ok", "fail"), results)
        // Only one request is awaited against two shares: the report sent by the successful round.
        assertTrue(waitFor { server.requestCount == 1 })
        val report = server.takeRequest()
        assertTrue(report.path!!.startsWith("/task/trigger") && "task_key=share" in report.body.readUtf8())
        server.shutdown()
    }
}
