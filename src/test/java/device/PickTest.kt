/*
 * Checks CommonMethods' image, video and camera pickers. Each call's answer is captured with call
 * { }, the picker's result is fed in with pick(...), and the JSON answer is read back. Granted and
 * denied media and camera permissions decide which path each call takes.
 */
package device

import android.graphics.Bitmap
import app.common.CommonMethods
import com.luck.picture.lib.config.SelectorProviders
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickTest {
    /**
     * Writes a 2×2 PNG to a.png in the cache directory and returns that file, so image answers can
     * carry real data.
     */
    private fun png() = File(app.cacheDir, "a.png").apply {
        outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun pickImagesAndVideo() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        screen()
        val file = png()
        val answer = call { CommonMethods.selectImages(2) }
        // Two items are picked: the real file, and one with an empty path whose imageData must
        // come back empty.
        pick(listOf(media(file.path, s = file.length()), media("")))
        val json = JSONArray(answer.getCompleted())
        val first = json.getJSONObject(0)
        // The first item's name, size and type come from the real file: a.png, its length, and
        // image/png.
        assertEquals(listOf(file.path, "a.png", file.length().toString(), "image/png"),
            listOf("filePath", "name", "size", "type").map { first.getString(it) })
        assertTrue(first.getString("imageData").isNotEmpty())
        assertEquals("", json.getJSONObject(1).getString("imageData"))
        // A null result and an empty list both answer the empty string.
        for (result in listOf(null, emptyList<Nothing>())) {
            screen()
            val answered = call { CommonMethods.selectImages(1) }
            pick(result)
            assertEquals("", answered.getCompleted())
        }
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        screen()
        val video = call { CommonMethods.selectVideo() }
        // The path does not exist, so videoData comes back empty, while the size 1234 is taken
        // from the picked item.
        pick(listOf(media("/nowhere/v.mp4", "v.mp4", 1234, "video/mp4")))
        val item = JSONArray(video.getCompleted()).getJSONObject(0)
        assertEquals(listOf("1234", ""), listOf(item.getString("size"), item.getString("videoData")))
    }

    @Test
    fun pickWithoutPermissionRequestsThenOpensPicker() {
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_IMAGES")
        screen()
        val before = picker()
        // Without the permission, the call answers at once with this string. The picker opens only
        // after the permission request is granted, which shows up as a new picker instance.
        assertEquals("no access permission", call { CommonMethods.selectImages(3) }.getCompleted())
        answer(grant = true)
        assertTrue(waitFor { picker() !== before })
        // The video call, whose own permission was never granted, answers with a different string.
        assertEquals("no permission", call { CommonMethods.selectVideo() }.getCompleted())
    }

    @Test
    fun cameraCapture() {
        shadowOf(app).denyPermissions("android.permission.CAMERA")
        screen()
        // With the camera denied, the first call answers "false".
        assertEquals("false", call { CommonMethods.checkCameraPermission("1") }.getCompleted())
        answer(grant = true, rationale = true)
        screen()
        val file = png()
        val shot = call { CommonMethods.checkCameraPermission("1") }
        // Reads the picker config's camera-around flag; argument "1" sets it and "0" clears it.
        val front = { SelectorProviders.getInstance().selectorConfig.isCameraAroundState }
        assertTrue(front())
        pick(listOf(media(file.path)))
        val json = JSONObject(shot.getCompleted())
        // The captured image's path and data come back together in one JSON object.
        assertEquals(file.path, json.getString("imagePath"))
        assertTrue(json.getString("imageData").isNotEmpty())
        screen()
        val back = call { CommonMethods.checkCameraPermission("0") }
        assertFalse(front())
        // A null capture result answers the empty string.
        pick(null)
        assertEquals("", back.getCompleted())
    }
}
