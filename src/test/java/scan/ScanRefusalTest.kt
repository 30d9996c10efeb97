/*
 * Launches home with no permissions granted, so opening the scan page shows the camera rationale.
 * Pressing its negative button must pass "" to the getScanQRCode callback and finish the page.
 */
package scan

import android.content.DialogInterface
import app.common.CommonMethods
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** Without the camera permission the rationale shows; refusing it closes the page with "". */
@RunWith(RobolectricTestRunner::class)
class ScanRefusalTest {

    @Test
    fun refusedCameraClosesThePageAndTheCallerGetsEmpty() {
        // No permissions are granted here, unlike the other scan tests.
        home()
        var result: String? = null
        CommonMethods.getScanQRCode { result = it }
        val page = started(HogeCaptureActivity::class.java).get()

        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(rationale.isShowing)
        // Refusing the rationale ends the scan with an empty result.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("", result)
        assertTrue(page.isFinishing)
    }
}
