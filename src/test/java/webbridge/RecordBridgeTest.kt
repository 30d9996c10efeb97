/*
 * Tests recording and refused image saving on one page. With RECORD_AUDIO granted, startRecord
 * succeeds, but stopRecord reports an error because Robolectric's recorder writes no file.
 * saveImage first asks in the app's own dialog. Declining there answers success 0. Agreeing leads
 * to the system permission screen, and refusing there also answers success 0.
 */
package webbridge

import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import device.answer
import device.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Media: recording; saveImage refused, at the app's dialog or at the system's screen. */
@RunWith(RobolectricTestRunner::class)
class RecordBridgeTest {
    @Test
    fun recordAndSave() {
        val page = Page()
        // Without this grant, startRecord would not succeed.
        shadowOf(page.activity.application).grantPermissions(RECORD_AUDIO)
        assertEquals("true", page.ask("startRecord", ""))
        // Robolectric's recorder writes no file
        assertEquals("error:请先录音", page.ask("stopRecord", ""))

        val save = page.call("saveImage", "{\"url\":\"data:image/png;base64,AA==\"}")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_NEGATIVE).performClick()
        page.idle()
        assertEquals("{\"success\":\"0\"}", page.answer(save))

        // Agreed, then refused on the system's screen: the page hears success 0 as well.
        val refused = page.call("saveImage", "{\"url\":\"data:image/png;base64,AA==\"}")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // The system permission screen starts asynchronously, so the test polls until an activity
        // has been started.
        assertTrue(waitFor { shadowOf(page.activity.application).peekNextStartedActivity() != null })
        answer(grant = false)
        // The answer arrives asynchronously after the refusal, so it is polled for too.
        assertTrue(waitFor { page.answer(refused) != null })
        assertEquals("{\"success\":\"0\"}", page.answer(refused))
    }
}
