/*
 * Opens the scan page with CommonMethods.goToNativeScan, which has no result callback. Scanned
 * text is therefore routed as a scheme. Text that isn't a route shows an error dialog and keeps
 * the page open; its positive button resumes scanning. A route then opens its page and closes the
 * scanner. Both scans are saved, newest first.
 */
package scan

import android.Manifest
import android.content.DialogInterface
import app.common.CommonMethods
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import repository.ScanRecordRepository

/** GoToNativeScan has no waiting caller, so codes go to the scheme handler. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoCallerScanTest {

    @Test
    fun unhandledTextShowsTheErrorAndRetryScansAgain() {
        home(Manifest.permission.CAMERA)
        CommonMethods.goToNativeScan()
        val page = started(HogeCaptureActivity::class.java).get()
        val scanner = page.binding.zxingview

        // "plain words" is not a route, so the dialog shows the text itself and the page stays
        // open.
        scanner.onPreviewFrame(qrBitmap("plain words"))
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("plain words", shadowOf(error).message.toString())
        assertFalse(page.isFinishing)

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dialog's retry work run on the main looper before the next frame is fed.
        idle()
        scanner.onPreviewFrame(qrBitmap("hmas://scan/records"))
        // started throws if the records page was never launched.
        started(HogeScanRecordsActivity::class.java)
        assertTrue(page.isFinishing)
        ScanRecordRepository.refresh()
        // Newest first: the route, scanned second, comes before "plain words".
        assertEquals(listOf("hmas://scan/records", "plain words"), ScanRecordRepository.getAll().map { it.content })
    }
}
