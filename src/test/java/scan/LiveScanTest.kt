/*
 * Feeds bitmaps straight into the scan view's onPreviewFrame instead of a camera. The test checks
 * the low-light tip, the handoff of a spotted code to getScanQRCode's callback, and the code being
 * saved in ScanRecordRepository. A second test decodes bitmaps through CommonMethods.decodeQR,
 * whose callbacks arrive asynchronously.
 */
package scan

import android.Manifest
import android.graphics.Color
import app.common.CommonMethods
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import repository.ScanRecordRepository

/** Live spotting from CommonMethods.getScanQRCode, and QRUtil through CommonMethods.decodeQR. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveScanTest {

    @Test
    fun spottedCodeIsSavedAndHandedToTheCaller() {
        home(Manifest.permission.CAMERA)
        var result: String? = null
        CommonMethods.getScanQRCode { result = it }
        // The scan page is created from the Intent that getScanQRCode started.
        val page = started(HogeCaptureActivity::class.java).get()
        val scanner = page.binding.zxingview

        // The dark-light tip is added once, removed by light.
        repeat(2) { scanner.onPreviewFrame(plainBitmap(Color.BLACK)) }
        // Counting split parts minus one counts the tip's occurrences: "x环境过暗y" splits into 2
        // parts, so 1. Two dark frames must still show it once.
        assertEquals(1, scanner.scanBoxView.tipText.split("环境过暗").size - 1)
        scanner.onPreviewFrame(plainBitmap(Color.WHITE))
        // One bright frame clears the tip text entirely.
        assertEquals("", scanner.scanBoxView.tipText)

        scanner.onPreviewFrame(qrBitmap("hello scan"))
        assertEquals("hello scan", result)
        // Reloads from storage before reading, so the list reflects the saved record.
        ScanRecordRepository.refresh()
        assertEquals(listOf("hello scan"), ScanRecordRepository.getAll().map { it.content })
        assertTrue(page.isFinishing)
    }

    @Test
    fun decodeQrReadsCodesWithTheInitializersDecoder() {
        // Callbacks may come back in either order, hence the set comparison below.
        val results = ArrayList<String>()
        CommonMethods.decodeQR(qrBitmap("hmas://scan/records")) { results.add(it) }
        CommonMethods.decodeQR(plainBitmap(Color.WHITE)) { results.add(it) }
        idleUntil { results.size == 2 }
        // A bitmap with no code yields the empty string rather than no callback.
        assertEquals(setOf("hmas://scan/records", ""), results.toSet())
    }
}
