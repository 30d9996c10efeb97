package scan

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.CommonMethods
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity
import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import repository.ScanRecordRepository
import java.time.Duration

/** J3: the records page opened with the scan page's records button. */
@RunWith(RobolectricTestRunner::class)
class ScanRecordsTest {

    @Test
    fun recordsAreListedOpenedDeletedAndCleared() {
        home(Manifest.permission.CAMERA)
        ScanRecordRepository.save(ScanRecordInfo(1_000, "/scan/ScanStyle1"))
        ScanRecordRepository.save(ScanRecordInfo(2_000, "plain text"))
        CommonMethods.goToNativeScan()
        val scanPage = started(HogeCaptureActivity::class.java).get()
        scanPage.binding.recordsButton.performClick()
        var page = started(HogeScanRecordsActivity::class.java).get()
        assertEquals(listOf("plain text", "/scan/ScanStyle1"), shown(page))
        assertEquals(View.GONE, page.binding.emptyView.visibility)

        row(page, 0).performClick()
        assertEquals("plain text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        row(page, 0).findViewById<View>(R.id.record_delete)!!.performClick()
        assertEquals(listOf("/scan/ScanStyle1"), shown(page))
        ScanRecordRepository.refresh()
        assertEquals(listOf("/scan/ScanStyle1"), ScanRecordRepository.getAll().map { it.content })

        page.binding.clearButton.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), shown(page))
        assertEquals(View.VISIBLE, page.binding.emptyView.visibility)
        assertEquals("扫码记录已清空", ShadowToast.getTextOfLatestToast())
        ScanRecordRepository.refresh()
        assertTrue(ScanRecordRepository.getAll().isEmpty())

        // A record of the scanner's own route closes the records page.
        ScanRecordRepository.save(ScanRecordInfo(3_000, "/scan/ScanStyle1"))
        scanPage.binding.recordsButton.performClick()
        page = started(HogeScanRecordsActivity::class.java).get()
        assertFalse(page.isFinishing)
        row(page, 0).performClick()
        assertTrue(page.isFinishing)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun row(page: HogeScanRecordsActivity, position: Int): View {
        idle()
        return page.binding.recordList.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun shown(page: HogeScanRecordsActivity): List<String> {
        idle()
        val list = page.binding.recordList
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.record_content)!!.text.toString()
        }
    }
}
