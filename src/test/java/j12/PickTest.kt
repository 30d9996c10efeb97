package j12

import android.util.Base64
import app.common.CommonMethods
import com.luck.picture.lib.config.SelectorProviders
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J12: image and video pick, camera capture, with their permission flows. */
@RunWith(RobolectricTestRunner::class)
class PickTest {
    private val images = arrayOf("android.permission.READ_MEDIA_IMAGES")

    private fun png(): File = File(app.cacheDir, "a.png").apply {
        val bmp = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
        outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun pickImagesGivesJsonWithBase64() {
        shadowOf(app).grantPermissions(*images)
        screen()
        val file = png()
        val answer = call { CommonMethods.selectImages(2) }
        pick(listOf(media(file.path, "a.png", file.length(), "image/png"), media("", "b.png", 0, "image/png")))
        val json = JSONArray(answer.getCompleted())
        assertEquals(2, json.length())
        val first = json.getJSONObject(0)
        assertEquals(file.path, first.getString("filePath"))
        assertEquals("a.png", first.getString("name"))
        assertEquals(file.length().toString(), first.getString("size"))
        assertEquals("image/png", first.getString("type"))
        assertTrue(Base64.decode(first.getString("imageData"), 0).isNotEmpty())
        assertEquals("", json.getJSONObject(1).getString("imageData"))
        // Cancel and an empty pick answer "".
        val cancelled = call { CommonMethods.selectImages(1) }
        pick(null)
        assertEquals("", cancelled.getCompleted())
        val empty = call { CommonMethods.selectImages(1) }
        pick(emptyList())
        assertEquals("", empty.getCompleted())
    }

    @Test
    fun pickWithoutPermissionRequestsThenOpensPicker() {
        shadowOf(app).denyPermissions(*images)
        screen()
        val before = picker()
        assertEquals("no access permission", call { CommonMethods.selectImages(3) }.getCompleted())
        answer(permissionScreen(started())!!, grant = true)
        // The grant opens the picker for the asked count (ChooseImagePermissionCallback).
        assertTrue(waitFor { picker() !== before })

        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_VIDEO")
        assertEquals("no permission", call { CommonMethods.selectVideo() }.getCompleted())
        answer(permissionScreen(started())!!, grant = false)
        val opened = picker()
        Thread.sleep(200)
        assertTrue(picker() === opened)
    }

    @Test
    fun pickVideoGivesSizeAndFrame() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        screen()
        val answer = call { CommonMethods.selectVideo() }
        pick(listOf(media("/nowhere/v.mp4", "v.mp4", 1234, "video/mp4")))
        val item = JSONArray(answer.getCompleted()).getJSONObject(0)
        assertEquals("1234", item.getString("size"))
        assertEquals("", item.getString("videoData"))
    }

    @Test
    fun cameraCapture() {
        shadowOf(app).denyPermissions("android.permission.CAMERA")
        screen()
        assertEquals("false", call { CommonMethods.checkCameraPermission("1") }.getCompleted())
        answer(permissionScreen(started())!!, grant = true, rationale = true)
        // Granted now: the front camera opens and the shot comes back as the image JSON.
        screen()
        val file = png()
        val shot = call { CommonMethods.checkCameraPermission("1") }
        assertTrue(SelectorProviders.getInstance().selectorConfig.isCameraAroundState)
        pick(listOf(media(file.path, "a.png", file.length(), "image/png")))
        val json = JSONObject(shot.getCompleted())
        assertEquals(file.path, json.getString("imagePath"))
        assertTrue(json.getString("imageData").isNotEmpty())
        val back = call { CommonMethods.checkCameraPermission("0") }
        assertEquals(false, SelectorProviders.getInstance().selectorConfig.isCameraAroundState)
        pick(null)
        assertEquals("", back.getCompleted())
    }
}
