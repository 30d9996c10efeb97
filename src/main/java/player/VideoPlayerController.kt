/*
 * Process-wide singleton that binds one BaseVideoPlayer at a time and coordinates it with system
 * audio focus and the window. attachPlayer must run before playback calls take effect: it resets a
 * previously bound, different player, requests music-stream focus, keeps the screen on and pauses
 * the shared AudioPlayer. detachPlayer resets the player, then releases focus and the
 * keep-screen-on flag. The focus listener reads the currently bound player, so focus loss acts on
 * whichever player is attached at that moment. Volume and brightness helpers work on the music
 * stream and on window brightness scaled to 0–255.
 */
package player

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import utils.ScreenUtils
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

class VideoPlayerController {
    /**
     * Null until attachPlayer and again after detachPlayer; while null, every player call in this
     * class does nothing.
     */
    var player: BaseVideoPlayer? = null
        private set
    /**
     * Set on attach, on detach or on the first getAudioManager call, then reused by the volume
     * helpers.
     */
    private var audioManager: AudioManager? = null
    private var scaleSize = ScaleSize.SCALE_SIZE_100

    fun getScaleSize(): ScaleSize = scaleSize

    fun setScaleSize(scaleSize: ScaleSize) {
        this.scaleSize = scaleSize
    }

    fun attachPlayer(context: Context, player: BaseVideoPlayer) {
        // Reattaching the same instance keeps its state; switching to a different player resets
        // the old one before it is replaced.
        if (this.player != player) this.player?.reset()
        this.player = player
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Gains focus for the music stream, so audioFocusListener is told when another app takes
        // it.
        audioManager?.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        // When no window is found, the keep-screen-on step is skipped.
        ScreenUtils.getWindow(context)?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Pauses the shared AudioPlayer so it does not keep playing under the video.
        syncAudioService()
    }

    /**
     * 音频播放器已初始化时，暂停音频播放
     */
    fun syncAudioService() {
        // Guarded so getInstance is reached only once the audio player reports that it is
        // initialized.
        if (AudioPlayer.isInitialized()) {
            AudioPlayer.getInstance().pause()
        }
    }

    fun detachPlayer(context: Context) {
        player?.reset()
        this.player = null
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Passes the same listener instance given to requestAudioFocus, which is what
        // abandonAudioFocus matches on.
        audioManager?.abandonAudioFocus(audioFocusListener)
        ScreenUtils.getWindow(context)?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Only permanent and transient loss are handled; gain, duck and any other focus change are
     * ignored.
     */
    private val audioFocusListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                //失去焦点，停止播放视频
                player?.reset()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> try {
                // Pauses only when the state is STATE_PLAYING, so a paused or preparing player is
                // left alone; an IllegalStateException from the player is logged and dropped.
                if (player?.playerState == PlayState.STATE_PLAYING) player?.togglePlayWhenPlaying()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    fun startPlay(playBean: PlayBean) {
        // Null or empty URLs are ignored; nothing happens either when no player is attached.
        if (!TextUtils.isEmpty(playBean.sourceUrl)) {
            player?.startPlayBean(playBean)
        }
    }

    //audio
    fun getAudioManager(context: Context): AudioManager {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        // Safe to force here because the field was just filled if it was missing.
        return audioManager!!
    }

    fun setVolume(context: Context, volume: Int) {
        // Volume uses the stream's own index range from 0 to getMaxVolume; flags 0 asks for no
        // system volume UI.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    fun getVolume(context: Context): Int {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getMaxVolume(context: Context): Int {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun setScreenBrightness(context: Context, brightness: Int) {
        val windowLp = ScreenUtils.getWindow(context)?.attributes ?: return
        // Maps 0–255 to a window fraction: 128 gives about 0.502, 300 clamps to 1, and 0 or below
        // becomes 0.01 rather than 0.
        var brightnessFloat = brightness.toFloat() / 255
        if (brightnessFloat >= 1f) {
            brightnessFloat = 1f
            windowLp.screenBrightness = brightnessFloat
        } else if (brightnessFloat <= 0) {
            brightnessFloat = 0.01f
            windowLp.screenBrightness = brightnessFloat
        } else {
            windowLp.screenBrightness = brightnessFloat
        }
        // The edited attributes must be assigned back for the window to apply the new brightness.
        ScreenUtils.getWindow(context)?.attributes = windowLp
    }

    fun getScreenBrightness(context: Context): Int {
        var nowBrightnessValue = 0
        val resolver = context.contentResolver
        val window: Window? = ScreenUtils.getWindow(context)
        try {
            val winLp = window?.attributes ?: return nowBrightnessValue
            // A negative window value means there is no override, so the system setting is read
            // instead; an override of 0.5 returns 127.
            if (winLp.screenBrightness < 0) {
                nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
            } else {
                nowBrightnessValue = (winLp.screenBrightness * 255).toInt()
            }
        } catch (e: Settings.SettingNotFoundException) {
            // If the setting is not found, the result stays 0.
            e.printStackTrace()
        }
        return nowBrightnessValue
    }

    fun handleBackPressed(pageCanBack: Boolean = true): Boolean {
        // Returns false when no player is attached; otherwise the player decides whether it
        // handled the back press.
        return player?.backPress(pageCanBack) ?: false
    }

    fun release() {
        // Goes through the player's paused-state toggle, then pauses the shared AudioPlayer again.
        player?.togglePlayWhenPaused()
        syncAudioService()
    }

    fun pause() {
        player?.togglePlayWhenPlaying()
    }

    /**
     * Null when no player is attached.
     */
    val duration: Long?
        get() = player?.getDuration()
    val currentPosition: Long?
        get() = player?.getCurrentPosition()

    companion object {
        // Once created, the instance is kept for the rest of the process.
        private var instance: VideoPlayerController? = null

        // Synchronized so that concurrent first calls create only one instance.
        @Synchronized
        fun getInstance(): VideoPlayerController {
            if (instance == null) {
                instance = VideoPlayerController()
            }
            return instance!!
        }
    }
}
