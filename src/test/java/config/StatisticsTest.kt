package config

import android.os.Looper
import com.baidu.mobstat.StatService
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.mod_home.activity.HomeActivity
import dravonor.DravoNorFunctionUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties
import util.PropertyReader
import java.io.File

/** Statistics start once privacy is agreed, and a mini-program's data reaches the SDK. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private fun send(data: String) = DravoNorFunctionUtil.callExpandMethod("sendHMASStatisticsData", data,
        object : HooAidlCallback.Stub() { override fun callback(result: String) {} })

    @Test
    fun statisticsAfterPrivacyAndQuietLog() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val log = File(RuntimeEnvironment.getApplication().filesDir, "hmas_statistics.log")
        send("""{"event":"early"}""")
        assertFalse(log.exists())
        assertFalse(StatService.isAuthorized)
        AppFramework.setAgreed(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("yanbian-mtj-key", StatService.appKey)
        assertTrue(StatService.isAuthorized)
        send("""{"event":"read"}""")
        assertTrue(log.readText().contains("\"event\":\"read\""))

        // Without log.tag.hoge the app logs nothing; the flag is read from the system properties.
        assertTrue(ShadowLog.getLogs().none { it.tag.startsWith("AppLog") })
        ShadowSystemProperties.override("log.tag.hoge", "true")
        assertEquals("true", PropertyReader.getProperty("log.tag.hoge", "false"))
    }
}
