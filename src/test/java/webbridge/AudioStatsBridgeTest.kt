/*
 * Tests two bridge families through the Page helper. For playVoice and pauseVoice, a created
 * AudioServer is registered for binding, and the test reads the service's playlist and playing
 * flag through its AIDL interface. For statistics, privacy is agreed first; only the call with
 * valid JSON must append one line to hmas_statistics.log.
 */
package webbridge

import android.content.ComponentName
import android.content.Intent
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Audio (playVoice, pauseVoice) and statistics (sendHMASStatisticsData) families. */
@RunWith(RobolectricTestRunner::class)
class AudioStatsBridgeTest {
    @Test
    fun voice() {
        val page = Page()
        val intent = Intent(page.activity, AudioServer::class.java)
        val binder = Robolectric.buildService(AudioServer::class.java, intent).create().get().onBind(intent)
        // Without this registration, binding to AudioServer in the test would reach no service.
        shadowOf(page.activity.application).setComponentNameAndServiceForBindService(ComponentName(page.activity, AudioServer::class.java), binder)
        page.call("playVoice", "{\"url\":\"http://localhost/v.mp3\"}")
        // Wraps the same binder the page's player is bound to, so the reads see the playlist that
        // playVoice set.
        val service = IMusicPlayerBridge.Stub.asInterface(binder)
        assertEquals("http://localhost/v.mp3", service.musicList.single().url)
        assertEquals(0, service.playingIndex)
        page.call("pauseVoice", "{}")
        assertFalse(service.isPlaying)
    }

    @Test
    fun statistics() {
        val page = Page()
        AppFramework.setAgreed(true)
        // Runs the work posted after agreement, so the statistics logger is set up before the
        // calls.
        page.idle()
        page.call("sendHMASStatisticsData", "{\"event\":\"view\"}")
        page.call("sendHMASStatisticsData", "not json")
        val log = File(page.activity.filesDir, "hmas_statistics.log").readLines()
        // The "not json" call adds no line, so only the valid event is logged.
        assertEquals(1, log.size)
        assertEquals("view", org.json.JSONObject(log[0]).getString("event"))
    }
}
