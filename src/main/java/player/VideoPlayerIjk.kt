/*
 * setPlayUrl releases any old player and posts open to the main handler. open makes a fresh
 * MediaPlayer, wires its callbacks and calls prepareAsync. The prepared flag gates every call that
 * needs a prepared player, and playWhenPrepared holds a play that came too early. The surface
 * comes from the TextureView callbacks before or after open, and volume and speed are held in
 * fields so they carry over to each new player.
 */
package player

import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/**
 * Plays the URL through Android's MediaPlayer onto the TextureView's surface. Reports to the
 * listener: onPrepared when ready, onVideoSizeChanged with the video's width and height,
 * onAutoCompletion when playback reaches its end, setBufferProgress, onWarning [SEEK_HINT] with
 * the position after a seek, and onError.
 */
class VideoPlayerIjk(videoPlayer: BaseVideoPlayer) : VideoSurfaceHost(videoPlayer) {
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    /**
     * True only from onPrepared until an error or releasePlayer; start, seekTo, position and
     * duration are used only while it holds.
     */
    private var prepared = false
    /**
     * Set by play before preparation; pause and releasePlayer clear it so a paused or replaced
     * player does not start.
     */
    private var playWhenPrepared = false
    private var volume = 1f
    private var speed = 1f

    /**
     * Starts loading the URL on the main looper, after the caller has also set the listener;
     * play() before it is prepared starts it once ready.
     */
    override fun setPlayUrl(url: String) {
        super.setPlayUrl(url)
        // Also removes every callback pending on mainHandler, so an open posted for an earlier URL
        // never runs.
        releasePlayer()
        val handler = mainHandler ?: Handler(Looper.getMainLooper()).also { mainHandler = it }
        handler.post { open(url) }
    }

    private fun open(url: String) {
        // An open for a URL other than the current this.url returns without making a player.
        if (url != this.url) return
        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
        )
        // When the texture was already available its surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        surface?.let { player.setSurface(it) }
        player.setOnPreparedListener {
            prepared = true
            // A volume set while no player existed is applied here.
            player.setVolume(volume, volume)
            listener?.onPrepared()
            // play runs after prepared is true, so it starts playback rather than deferring again.
            if (playWhenPrepared) play()
        }
        player.setOnVideoSizeChangedListener { _, width, height -> listener?.onVideoSizeChanged(width, height) }
        player.setOnCompletionListener { listener?.onAutoCompletion() }
        player.setOnBufferingUpdateListener { _, percent -> listener?.setBufferProgress(percent) }
        player.setOnSeekCompleteListener { mp -> listener?.onWarning(SEEK_HINT, mp.currentPosition.toString()) }
        player.setOnErrorListener { _, what, extra ->
            prepared = false
            listener?.onError(what, "MediaPlayer error $what ($extra)")
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            true
        }
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            // setDataSource can throw for a bad URL; the error is reported with ERROR_SOURCE and
            // the exception message, or the URL when there is none.
            listener?.onError(ERROR_SOURCE, e.message ?: url)
        }
    }

    override fun play() {
        val player = mediaPlayer ?: return
        if (!prepared) {
            playWhenPrepared = true
            return
        }
        player.start()
        // Speed 1 is the default, so it is only set when changed; a 1.5 set while paused is
        // applied here on the next start.
        if (speed != 1f) applySpeed(player)
    }

    override fun pause() {
        playWhenPrepared = false
        val player = mediaPlayer ?: return
        // Pausing only a prepared, playing player keeps MediaPlayer out of its error state.
        if (prepared && player.isPlaying) player.pause()
    }

    override fun seekTo(position: Long) {
        // Seeks before preparation are dropped; the position is cut to Int milliseconds.
        if (prepared) mediaPlayer?.seekTo(position.toInt())
    }

    override fun release() {
        releasePlayer()
        // Unlike setPlayUrl, release also frees the surface, since no further player will draw on
        // it.
        surface?.release()
        surface = null
    }

    override fun setVolume(volume: Float) {
        this.volume = volume
        mediaPlayer?.setVolume(volume, volume)
    }

    override fun getVolume(): Float = volume

    override fun getPosition(): Long = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0L else 0L

    override fun getDuration(): Long = if (prepared) mediaPlayer?.duration?.toLong() ?: 0L else 0L

    /** A paused player keeps the speed for its next start. */
    override fun setSpeed(speed: Float) {
        // Zero or negative speeds are ignored and the last valid speed stays.
        if (speed <= 0f) return
        this.speed = speed
        val player = mediaPlayer ?: return
        if (prepared && player.isPlaying) applySpeed(player)
    }

    override fun getSpeed(): Float = speed

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        this.surfaceTexture = surfaceTexture
        // The old surface is released before it is replaced.
        surface?.release()
        surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        this.surfaceTexture = surfaceTexture
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // The player is detached before the surface is released, so it never draws on a freed
        // surface.
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        this.surfaceTexture = null
        // True lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        this.surfaceTexture = surfaceTexture
    }

    private fun applySpeed(player: MediaPlayer) {
        try {
            player.playbackParams = PlaybackParams().setSpeed(speed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releasePlayer() {
        mainHandler?.removeCallbacksAndMessages(null)
        prepared = false
        playWhenPrepared = false
        mediaPlayer?.release()
        mediaPlayer = null
    }

    companion object {
        /** onWarning code: a seek ended, the message is the new position in ms. */
        const val SEEK_HINT = 10001

        /** onError code: the URL could not be opened. */
        const val ERROR_SOURCE = -1
    }
}
