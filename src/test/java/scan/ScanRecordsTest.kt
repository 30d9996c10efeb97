/*
 * Saves two records directly, opens the records page through the scan page's records button, then
 * checks its list. A tapped row shows its text in a dialog, its delete button removes it from the
 * list and storage, and the scanner's own route closes the page. Clear empties everything after
 * confirmation. The row helpers idle the looper first so the RecyclerView has laid out its rows.
 */
package scan

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.common.CommonMethods
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity
import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import repository.ScanRecordRepository

/** The records page, opened with the scan page's records button. */
@RunWith(RobolectricTestRunner::class)
class ScanRecordsTest {

    @Test
    fun recordsAreListedOpenedDeletedAndCleared() {
        home(Manifest.permission.CAMERA)
        // Timestamps 1000 and 2000; the list is newest first, so "plain text" at 2000 appears on
        // top.
        ScanRecordRepository.save(ScanRecordInfo(1_000, "/scan/ScanStyle1"))
        ScanRecordRepository.save(ScanRecordInfo(2_000, "plain text"))
        CommonMethods.goToNativeScan()
        started(HogeCaptureActivity::class.java).get().binding.recordsButton.performClick()
        val page = started(HogeScanRecordsActivity::class.java).get()
        assertEquals(listOf("plain text", "/scan/ScanStyle1"), shown(page))
        // The empty view is hidden while records exist.
        assertEquals(View.GONE, page.binding.emptyView.visibility)

        // Tapping a plain-text record shows its content in a dialog.
        row(page, 0).performClick()
        assertEquals("plain text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The delete icon removes the row from the list and the record from storage.
        row(page, 0).findViewById<View>(R.id.record_delete)!!.performClick()
        assertEquals(listOf("/scan/ScanStyle1"), shown(page))
        ScanRecordRepository.refresh()
        assertEquals(listOf("/scan/ScanStyle1"), ScanRecordRepository.getAll().map { it.content })

        // The scanner's own route closes the page instead of opening it.
        row(page, 0).performClick()
        // The route "/scan/ScanStyle1" finishes the records page.
        assertTrue(page.isFinishing)

        page.binding.clearButton.performClick()
        // Clearing only happens after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<String>(), shown(page))
        // With no rows, the empty view shows and the clear toast appears.
        assertEquals(View.VISIBLE, page.binding.emptyView.visibility)
        assertEquals("扫码记录已清空", ShadowToast.getTextOfLatestToast())
        ScanRecordRepository.refresh()
        assertTrue(ScanRecordRepository.getAll().isEmpty())
    }

    /**
     * Idling first lets the RecyclerView lay out. findViewHolderForAdapterPosition returns null
     * for rows not bound yet, which !! turns into a failure.
     */
    private fun row(page: HogeScanRecordsActivity, position: Int): View {
        idle()
        return page.binding.recordList.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the content text of every adapter position, in display order.
     */
    private fun shown(page: HogeScanRecordsActivity): List<String> {
        idle()
        return (0 until page.binding.recordList.adapter!!.itemCount).map {
            row(page, it).findViewById<TextView>(R.id.record_content)!!.text.toString()
        }
    }
}
