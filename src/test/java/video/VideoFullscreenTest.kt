/*
 * Drives an ExtendedVideoPlayer through fullscreen the way a web page hosts it. A bridge view
 * places the player in a tagged container, a click starts playback, and the fullscreen button
 * switches to landscape with the extra actions and lock showing. The scale and speed menus are
 * checked through rows of the last popup; the volume and brightness dialogs are checked through
 * their seek bars. An upward swipe on the right edge raises the volume, except while the lock is
 * on. Back leaves fullscreen and restores the container's size and portrait; then the header back
 * button detaches the player (CLOSE) or finishes the activity (BACK).
 */
package video

import android.app.Activity
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import bridge.HogeWebViewClient
import bridge.JsCallback
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_hogeview.R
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
import org.robolectric.shadows.util.DataSource
import player.CloseAction
import player.ExtendedVideoPlayer
import player.ScaleSize
import player.VideoPlayerController
import java.util.concurrent.TimeUnit

/** Fullscreen with its scale, speed, volume and brightness menus, gestures, lock, back and close. */
@RunWith(RobolectricTestRunner::class)
class VideoFullscreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val audio = activity.getSystemService(AudioManager::class.java)!!

    /**
     * 200 ms is enough for the shadow player's 100 ms preparation delay registered below.
     */
    private fun idle() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    private fun click(player: View, id: Int) = assertTrue(player.findViewById<View>(id)!!.performClick())

    /**
     * The popup that was shown last; the menus and dialogs opened by the action buttons are read
     * through it.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Clicks the given row of the menu (popup) that opened last. */
    private fun pick(row: Int) = (popup().contentView as LinearLayout).getChildAt(row).performClick()

    /**
     * Sends one gesture at column x: down at y=400, three moves 60 px apart (340, 280, 220) at 10
     * ms steps, and up at 220. That is 180 px of upward travel in 40 ms.
     */
    private fun swipeUp(player: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400f, 0))
        for (i in 1..3) player.onTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x, 400f - 60 * i, 0))
        player.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, 220f, 0))
    }

    @Test
    fun fullscreenMenusGesturesLockBackAndClose() {
        // ShadowMediaPlayer can only play a data source with registered info. Here the source
        // lasts 10000 ms and takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(10000, 100))
        // Hosted as a page hosts it: getHMASMarkInfo lays the player's container over the page.
        val web = HogeWebView(activity, """{"clip":{"sourceUrl":"$VIDEO","title":"Clip"}}""")
        activity.setContentView(web)
        HogeWebViewClient.getInstance().invoke(web, "getHMASMarkInfo",
            """[{"type":"video","name":"clip","position":{"left":0,"top":10,"width":300,"height":170}}]""", JsCallback { })
        idle()
        // The bridge tags each marked container "hmasRender:" plus the item name, and the player
        // is its first child.
        val box = web.findViewWithTag<FrameLayout>("hmasRender:clip")
        val player = box.getChildAt(0) as ExtendedVideoPlayer
        click(player, R.id.player_controller_play)
        idle()
        // Stops auto-hiding of the controls, so the buttons clicked below stay visible.
        player.cancelHideTimer()
        // MediaPlayer reports a 1920x1080 video.
        player.onVideoSizeChanged(1920, 1080)

        click(player, R.id.player_action_full_screen)
        idle()
        assertTrue(player.isFullscreen())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.VISIBLE, player.fullScreenActions.visibility)
        assertEquals(View.VISIBLE, player.actionLock.visibility)

        click(player, R.id.player_action_screen)
        // Row 1 of the scale menu selects SCALE_SIZE_75.
        pick(1)
        assertEquals(ScaleSize.SCALE_SIZE_75, VideoPlayerController.getInstance().getScaleSize())
        val screenWidth = activity.resources.displayMetrics.widthPixels
        // In landscape, the texture height is 75% of the screen width; for example, a 480-pixel
        // width gives 360.
        assertEquals((screenWidth * 0.75).toInt(), player.textureView!!.layoutParams.height)
        click(player, R.id.player_action_speed)
        // Row 0 of the speed menu is 2.0x.
        pick(0)
        assertEquals(2.0f, player.videoPlayer!!.getSpeed())

        click(player, R.id.player_action_volume)
        idle()
        val volumeBar = popup().contentView.findViewById<SeekBar>(R.id.dialog_seekbar)!!
        // The dialog's seek bar writes straight to the music stream volume, so progress 3 gives
        // volume 3.
        volumeBar.progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click(player, R.id.player_action_bright)
        idle()
        // Progress 255 is the top of the 0..255 scale and maps to window brightness 1.
        popup().contentView.findViewById<SeekBar>(R.id.dialog_seekbar)!!.progress = 255
        assertEquals(1f, activity.window.attributes.screenBrightness)

        // Swiping up on the right adjusts the volume; nothing changes while locked.
        val right = activity.resources.displayMetrics.widthPixels * 0.9f
        swipeUp(player, right)
        // The 180 px swipe raised the volume from the 3 set above to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click(player, R.id.player_action_lockscreen)
        // Locking hides the controller layout.
        assertEquals(View.GONE, player.controllerLayout.visibility)
        swipeUp(player, right)
        // While locked, the same swipe leaves the volume unchanged.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click(player, R.id.player_action_lockscreen)
        assertEquals(View.VISIBLE, player.controllerLayout.visibility)

        // Back (the page's back key) leaves fullscreen: the player returns to its place.
        assertTrue(VideoPlayerController.getInstance().handleBackPressed())
        assertFalse(player.isFullscreen())
        assertSame(box, player.parent)
        // The container gets the player's size back; the page keeps its own.
        assertEquals(listOf(300, 170), listOf(box.layoutParams.width, box.layoutParams.height))
        // -1 is MATCH_PARENT, so the web view's own layout was left untouched by fullscreen.
        assertEquals(listOf(-1, -1), web.getIWebView().layoutParams.let { listOf(it.width, it.height) })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(View.GONE, player.fullScreenActions.visibility)
        // Back in the page the player still hears the TV: casting shows the DLNA layout.
        click(player, R.id.player_header_menu_tv)
        idle()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.dlna_layout)!!.visibility)

        // CLOSE (the default) detaches the player; BACK leaves the page.
        click(player, R.id.player_header_back)
        assertNull(VideoPlayerController.getInstance().player)
        // With the default CLOSE action, only the player goes; the activity stays.
        assertFalse(activity.isFinishing)
        player.setBackStatus(CloseAction.BACK)
        click(player, R.id.player_header_back)
        assertTrue(activity.isFinishing)
    }

    companion object {
        /**
         * The URL is only a key that matches the ShadowMediaPlayer info registered in the test.
         */
        const val VIDEO = "http://localhost/clip.mp4"
    }
}
