/*
 * Serves as the base for a player backend that draws onto a TextureView surface, receiving surface
 * callbacks as its SurfaceTextureListener. It holds slots for the surface texture, a worker thread
 * and two handlers for subclasses to fill. It also declares the playback controls each backend
 * must implement.
 */
package player

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.TextureView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

abstract class VideoSurfaceHost(
    val videoPlayer: BaseVideoPlayer,
) : TextureView.SurfaceTextureListener {

    var surfaceTexture: SurfaceTexture? = null

    var handlerThread: HandlerThread? = null

    var mainHandler: Handler? = null

    var playHandler: Handler? = null

    /**
     * The setter is private, so subclasses that override setPlayUrl must call super to keep this
     * updated.
     */
    var url: String? = null
        private set

    var listener: PlayerListener? = null
        private set

    abstract fun play()

    abstract fun pause()

    abstract fun seekTo(position: Long)

    abstract fun release()

    abstract fun setVolume(volume: Float)

    abstract fun getVolume(): Float

    abstract fun getPosition(): Long

    abstract fun getDuration(): Long

    abstract fun setSpeed(speed: Float)

    abstract fun getSpeed(): Float

    open fun setPlayerListener(listener: PlayerListener) {
        this.listener = listener
    }

    open fun setPlayUrl(url: String) {
        this.url = url
    }
}
