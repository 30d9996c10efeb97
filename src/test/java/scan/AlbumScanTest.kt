/*
 * Opens the scan page through CommonMethods.getScanQRCode, then simulates album picks by handing
 * the picker's result listener a PNG file. A blank white image must produce the
 * recognition-failure toast. A generated QR image must deliver its text to the caller and finish
 * the page. NATIVE graphics mode gives real pixels to decode. Results arrive asynchronously, so
 * the test polls with idleUntil.
 */
package scan

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import app.common.CommonMethods
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** An album image is decoded for the caller; one without a code gives the toast. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumScanTest {

    @Test
    fun pickedImageIsDecodedForTheCaller() {
        // Grants camera and image/video read permissions before home starts, so no permission
        // prompt stands in the way.
        home(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        var result: String? = null
        CommonMethods.getScanQRCode { result = it }
        // Keeps the controller rather than the activity, because pick needs to drive the page's
        // lifecycle.
        val page = started(HogeCaptureActivity::class.java)

        // The blank pick comes first, so the toast check is not confused by an earlier result.
        pick(page, plainBitmap(Color.WHITE))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片无法识别，请重新选择", ShadowToast.getTextOfLatestToast())

        pick(page, qrBitmap("album code"))
        idleUntil { result != null }
        assertEquals("album code", result)
        // A decoded album code finishes the scan page.
        assertTrue(page.get().isFinishing)
    }

    /** The picker hands [image] back as a file while the page is stopped. */
    private fun pick(page: ActivityController<HogeCaptureActivity>, image: Bitmap) {
        // Each album click lands one more second on the shadow clock than the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        page.get().binding.albumButton.performClick()
        val file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().cacheDir)
        // PNG is lossless, so the QR modules survive exactly; the quality value is ignored for
        // PNG.
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Stops the page as the picker would, so the result is delivered while it is stopped, and
        // restart/resume then brings it back.
        page.pause().stop()
        // The album click registers this listener in the selector's shared config; calling it
        // stands in for the user choosing the file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.create().apply { realPath = file.path }))
        page.restart().resume()
    }
}
