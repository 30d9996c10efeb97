package audio

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import bridge.HogeWebViewClient
import bridge.JsCallback
import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** AudioPlayer drives the app's AudioServer through IMusicPlayerBridge; the web bridge plays and pauses voice. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AudioServer

    @Before
    fun bindHost() {
        server = Robolectric.buildService(AudioServer::class.java).create().get()
        val binder = server.onBind(Intent(app, AudioServer::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioServer::class.java), binder)
        media(URL_A, 3000)
        media(FILE_B, 10000)
    }

    private fun media(url: String, duration: Int) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(duration, 100))

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun call(method: String, args: String) =
        HogeWebViewClient.getInstance().invoke(null, method, args, JsCallback { })

    private fun audio(id: String, url: String) = Audio().also { it.id = id; it.url = url }

    @Test
    fun playVoiceStopsAtCompletionAndPauseVoicePauses() {
        call("playVoice", """{"url":"$URL_A"}""")
        val statuses = mutableListOf<Int>()
        AudioPlayer.getInstance().replaceStatusListener { statuses.add(it) }
        idle(500)
        assertEquals(listOf(3, 1), statuses)
        assertTrue(AudioPlayer.getInstance().isPlaying())
        idle(3500)
        // Completion (5) stops the player: status 4, the service is unbound and stopped.
        assertEquals(listOf(3, 1, 5, 4), statuses.distinct())
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertEquals(AudioServer::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // A pause while the voice is still loading keeps it from starting.
        statuses.clear()
        call("playVoice", """{"url":"$URL_A"}""")
        idle(50)
        call("pauseVoice", "{}")
        idle(500)
        assertEquals(listOf(3, 2), statuses)
        assertFalse(AudioPlayer.getInstance().isPlaying())
    }

    @Test
    fun deferredCallRunsOnceAfterConnectAndControlsReachThePlayer() {
        val player = AudioPlayer(app)
        val events = mutableListOf<String>()
        player.replaceStatusListener { events.add("list$it") }
        player.setPrimaryStatusListener { events.add("primary$it") }
        player.setSecondaryStatusListener { events.add("secondary$it") }
        player.addMusicChangeListener { previous, current -> events.add("music$previous>$current") }
        val ticks = mutableListOf<String>()
        player.addProgressListener { position, duration, buffered -> ticks.add("$position/$duration/$buffered") }
        // Set before the bind: pushed on connect. Of the deferred calls only the last one runs.
        player.setMusicList(listOf(audio("a", URL_A), audio("b", FILE_B)))
        player.play()
        player.playIndex(1)
        idle(200)
        // One bind serves both deferred calls.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertEquals(
            listOf("music-1>1", "list3", "primary3", "secondary3", "list1", "primary1", "secondary1"),
            events
        )
        assertEquals(2, (server.onBind(null) as IMusicPlayerBridge).musicCount)
        idle(1000)
        assertEquals(1, ticks.size)
        assertTrue(ticks[0], ticks[0].endsWith("/10000/100"))

        player.seekTo(6000)
        player.setPlaySpeed(1.5f)
        idle()
        assertTrue(player.getCurrentPosition() >= 6000)
        assertEquals(1.5f, player.getPlaySpeed())
        events.clear()
        player.pause()
        idle(2000)
        assertEquals(listOf("list2", "primary2", "secondary2"), events)
        assertEquals(1, ticks.size)
        player.reset()
        idle()
        assertEquals("list0", events[3])
        assertEquals(0L, player.getDuration())

        // A source the player cannot open reports an error.
        player.setMusicList(listOf(audio("c", "http://localhost/missing.mp3")))
        events.clear()
        player.playIndex(0)
        idle(200)
        assertTrue(events.toString(), events.contains("list6"))
    }

    @Test
    fun reconnectingToARunningServicePullsItsList() {
        val bridge = server.onBind(null) as IMusicPlayerBridge
        bridge.setMusicList("album", listOf(audio("x", URL_A)))
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, AudioServer::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))

        val player = AudioPlayer(app)
        player.setMusicList(listOf(audio("local", FILE_B)))
        idle()
        // The service's list wins over the one set locally while connecting.
        assertEquals("x", player.getMusicAt(0)!!.id)
        assertEquals(null, player.getMusicAt(1))
        assertEquals("x", bridge.getMusic(0).id)
        player.play()
        idle(500)
        assertTrue(player.isPlaying())
    }

    companion object {
        const val URL_A = "http://localhost/a.mp3"
        const val FILE_B = "/sdcard/b.mp3"
    }
}
