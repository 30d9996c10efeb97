/*
 * Tests how a player for a page's marked video behaves. The page helper builds a bridge view and
 * calls getHMASMarkInfo once, with one video item per name, stacked 200 px apart. It then returns
 * the ExtendedVideoPlayer inside each tagged container. The tests cover several paths: play and
 * pause against the shared AudioPlayer, casting, seeking and completion; the controller's single
 * current player being handed between two players; and empty sources, open errors, audio-focus
 * loss and the brightness mapping. VideoPlayerController is one shared instance, so its current
 * player shows which video played last.
 */
package video

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bridge.HogeWebViewClient
import bridge.JsCallback
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_base.R as BaseR
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import player.ExtendedVideoPlayer
import player.PlayBean
import player.PlayState
import player.PlayerListener2
import player.VideoPlayerController
import java.util.concurrent.TimeUnit

/** A page's marked video becomes an ExtendedVideoPlayer that plays through MediaPlayer. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun click(player: View, id: Int) = assertTrue(player.findViewById<View>(id)!!.performClick())

    @Test
    fun markedVideoPlaysPausesAudioCastsSeeksAndCompletes() {
        // Both sources need registered shadow info. The video lasts 10000 ms and prepares in 100
        // ms; the voice lasts 60000 ms and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(10000, 100))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), ShadowMediaPlayer.MediaInfo(60000, 0))
        // Robolectric does not start services on bind by itself. The created AudioServer's binder
        // is registered so that binding to that component returns it.
        val server = Robolectric.buildService(AudioServer::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioServer::class.java), server.onBind(Intent(app, AudioServer::class.java))
        )
        // The voice must already be playing so the test can see the video start pause it.
        AudioPlayer.initialize(app)
        AudioPlayer.getInstance().setMusicList(listOf(Audio().apply { id = "v"; url = VOICE }))
        AudioPlayer.getInstance().play()
        idle(100)
        assertTrue(AudioPlayer.getInstance().isPlaying())

        // single() fails unless exactly one player was created for the one marked name.
        val player = page("""{"clip":{"sourceUrl":"$VIDEO","title":"Clip","isLive":false}}""", "clip").single()
        click(player, R.id.player_controller_play)
        idle(200)
        assertEquals(PlayState.STATE_PLAYING, player.playerState)
        assertSame(player, VideoPlayerController.getInstance().player)
        assertEquals("Clip", player.findViewById<TextView>(R.id.player_header_title)!!.text.toString())
        // Video start pauses the shared audio player.
        assertFalse(AudioPlayer.getInstance().isPlaying())

        // The TV button casts; the TV's state broadcast shows the DLNA layout and pauses, quitting resumes.
        click(player, R.id.player_header_menu_tv)
        idle()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.dlna_layout)!!.visibility)
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
        click(player, R.id.dlna_quit)
        idle()
        assertEquals(View.GONE, player.findViewById<View>(R.id.dlna_layout)!!.visibility)
        assertEquals(PlayState.STATE_PLAYING, player.playerState)

        // Keeps the controls from hiding during the seek and the wait for completion.
        player.cancelHideTimer()
        player.progressBar.progress = 50
        // Releasing the bar seeks to its fraction of the duration: 50 of 100 of 10000 ms gives
        // 5000 ms.
        player.onStopTrackingTouch(player.progressBar)
        idle()
        assertTrue(player.getCurrentPosition() >= 5000)
        // 6000 ms more covers the remaining 5000 ms from the seek point, so playback reaches its
        // end.
        idle(6000)
        assertEquals(PlayState.STATE_AUTO_COMPLETE, player.playerState)
        // On completion, the bar is full, the controls show, and the current time equals the total
        // time.
        assertEquals(100, player.progressBar.progress)
        assertEquals(View.VISIBLE, player.controllerLayout.visibility)
        assertEquals(player.totalTimeTextView.text, player.currentTimeTextView.text)
    }

    /** A page with [arguments] marks a video for each of [names]; their players, in order. */
    private fun page(arguments: String, vararg names: String): List<ExtendedVideoPlayer> {
        // Each call replaces the activity's content with a new bridge view built from the given
        // arguments.
        val web = HogeWebView(activity, arguments)
        activity.setContentView(web)
        val items = names.mapIndexed { i, name ->
            """{"type":"video","name":"$name","position":{"left":0,"top":${10 + 200 * i},"width":300,"height":170}}"""
        }
        HogeWebViewClient.getInstance().invoke(web, "getHMASMarkInfo", items.joinToString(",", "[", "]"), JsCallback { })
        idle()
        // Looks up each container by its "hmasRender:" tag in the same order as names.
        return names.map { web.findViewWithTag<ViewGroup>("hmasRender:$it").getChildAt(0) as ExtendedVideoPlayer }
    }

    @Test
    fun playerResetByAnotherVideoPlaysAgainOnTap() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(10000, 100))
        val (a, b) = page("""{"a":{"sourceUrl":"$VIDEO"},"b":{"sourceUrl":"$VIDEO"}}""", "a", "b")
        click(a, R.id.player_controller_play)
        idle(200)
        click(b, R.id.player_controller_play)
        idle(200)
        // Starting b makes it the controller's current player in place of a.
        assertSame(b, VideoPlayerController.getInstance().player)
        click(a, R.id.player_controller_play)
        idle(200)
        // Tapping a's play again after b took over plays it again from its reset state and makes
        // it the current player.
        assertEquals(PlayState.STATE_PLAYING, a.playerState)
        assertSame(a, VideoPlayerController.getInstance().player)
    }

    @Test
    fun emptySourceErrorsFocusLossAndBrightness() {
        // fromArgs: an empty source gives an empty bean; only a positive Double aspect ratio is kept.
        assertEquals("", PlayBean.fromArgs(mapOf("sourceUrl" to "", "title" to "t")).title)
        // An Int ratio is dropped even though it is positive; only a Double is kept.
        assertNull(PlayBean.fromArgs(mapOf("sourceUrl" to VIDEO, "aspectRatio" to 2)).aspectRatio)
        assertNull(PlayBean.fromArgs(mapOf("sourceUrl" to VIDEO, "aspectRatio" to -1.0)).aspectRatio)
        assertEquals(1.5, PlayBean.fromArgs(mapOf("sourceUrl" to VIDEO, "aspectRatio" to 1.5)).aspectRatio!!, 0.0)

        // Built directly, with no page, to test play with a bean that has no source.
        val player = ExtendedVideoPlayer(activity)
        activity.setContentView(player)
        player.setPlayBean(PlayBean.fromArgs(mapOf("title" to "none")))
        click(player, R.id.player_controller_play)
        idle()
        // With no source, play only shows the toast, and the state stays NORMAL.
        assertEquals(activity.getString(BaseR.string.hmas_play_url_is_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(PlayState.STATE_NORMAL, player.playerState)

        // A source the player cannot open: error state, the listener hears it, the surface is reset.
        val errors = mutableListOf<Int>()
        player.setPlayerListener(object : PlayerListener2 {
            override fun onStart() {}
            override fun onStop() {}
            override fun onError(what: Int, message: String) { errors.add(what) }
            override fun onComplete() {}
            override fun onPlayingChanged(isPlaying: Boolean) {}
        })
        // This source has no registered shadow info, so the shadow player cannot open it.
        player.setPlayBean(PlayBean.fromArgs(mapOf("sourceUrl" to "http://localhost/missing.mp4")))
        click(player, R.id.player_controller_play)
        idle(200)
        assertEquals(PlayState.STATE_ERROR, player.playerState)
        assertEquals(1, errors.size)
        // The error path removes the rendering surface from the video layout.
        assertEquals(0, player.videoViewLayout.childCount)

        // Audio focus: a transient loss pauses the playing video, a permanent loss resets it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(10000, 100))
        player.setPlayBean(PlayBean.fromArgs(mapOf("sourceUrl" to VIDEO)))
        player.startPlayback()
        idle(200)
        // Uses the focus listener from the player's last audio focus request, read from
        // ShadowAudioManager.
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)!!).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        // A permanent loss resets the player, and the reset removes the surface.
        assertEquals(0, player.videoViewLayout.childCount)

        // Brightness 0..255 maps onto the window's 0..1, clamped to 0.01..1.
        val controller = VideoPlayerController.getInstance()
        // 300 is above 255, so it is clamped to the maximum window brightness of 1.
        controller.setScreenBrightness(activity, 300)
        assertEquals(1f, activity.window.attributes.screenBrightness)
        // 0 is raised to the 0.01 floor rather than 0.
        controller.setScreenBrightness(activity, 0)
        assertEquals(0.01f, activity.window.attributes.screenBrightness)
        controller.setScreenBrightness(activity, 128)
        // 128 maps to about 0.502 and reads back as 128, so the round trip between the scales
        // keeps the value.
        assertEquals(128, controller.getScreenBrightness(activity))
    }

    companion object {
        const val VIDEO = "http://localhost/clip.mp4"
        const val VOICE = "/sdcard/voice.mp3"
    }
}
