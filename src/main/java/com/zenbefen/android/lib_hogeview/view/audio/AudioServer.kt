/*
 * Plays a list of Audio items through one MediaPlayer and serves it to bound clients through the
 * binder stub in bridge, reporting changes back through four RemoteCallbackLists. Binder calls and
 * the player's listeners both change the shared play state under lock. An item goes from playAt
 * through setDataSource and prepareAsync to the prepared listener, which starts it only if
 * startWhenPrepared is still set, so a pause during loading cancels the start. onCreate creates
 * the player before any client can bind; onDestroy tells stop listeners first, then releases the
 * player and kills the lists.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

/**
 * The app's audio service. It plays the list it is given through Android's MediaPlayer and
 * answers IMusicPlayerBridge for the clients that bind it (BaseAudioPlayer).
 */
class AudioServer : Service() {
    /**
     * Guards the player, the list and the flags below, because binder calls and player listeners
     * can run on different threads.
     */
    private val lock = Any()
    private lateinit var player: MediaPlayer
    private val items = mutableListOf<Audio>()
    private var listId: String? = null
    /**
     * -1 until an item is chosen; setMusicList puts it back to -1.
     */
    private var currentIndex = -1
    /**
     * True only from the prepared listener until the next reset or error; seek, position, duration
     * and isPlaying touch the player only while it is set.
     */
    private var prepared = false
    /** Loading an item; a pause meanwhile keeps it from starting once prepared. */
    private var preparing = false
    /**
     * Set by playAt, and by play while loading; cleared by pause while loading.
     */
    private var startWhenPrepared = false
    /**
     * Last positive speed from setPlaySpeed; startPlayer reapplies it on each start unless it is
     * 1.
     */
    private var speed = 1f
    /**
     * 0 after each reset, then fed by buffering updates, or set to 100 on prepare for non-stream
     * URLs.
     */
    private var bufferedPercent = 0

    private val stopListeners = RemoteCallbackList<IOnStopServiceListener>()
    private val musicChangeListeners = RemoteCallbackList<IOnMusicChangeListener>()
    private val bufferingListeners = RemoteCallbackList<IOnBufferingListener>()
    private val statusListeners = RemoteCallbackList<IOnStatusChangeListener>()

    private val bridge = object : IMusicPlayerBridge.Stub() {
        override fun setMusicList(id: String?, musicList: MutableList<Audio>?) {
            synchronized(lock) {
                // A new list stops what was playing from the old one.
                resetPlayer()
                listId = id
                items.clear()
                musicList?.let { items.addAll(it) }
                currentIndex = -1
            }
        }

        // Returns a copy, so later list changes never reach the caller's list.
        override fun getMusicList(): MutableList<Audio> = synchronized(lock) { ArrayList(items) }

        override fun getMusic(index: Int): Audio? = synchronized(lock) { items.getOrNull(index) }

        override fun getMusicListId(): String? = listId

        override fun getPlayingIndex(): Int = currentIndex

        override fun getMusicCount(): Int = synchronized(lock) { items.size }

        override fun play() {
            synchronized(lock) {
                // Resumes the prepared item, or starts the current (or first) item of the list.
                if (prepared) {
                    startPlayer()
                } else if (preparing) {
                    startWhenPrepared = true
                } else {
                    // After setMusicList, currentIndex is -1, so play starts item 0.
                    playAt(if (currentIndex >= 0) currentIndex else 0)
                }
            }
        }

        override fun playIndex(index: Int) {
            synchronized(lock) { playAt(index) }
        }

        override fun playNext() {
            synchronized(lock) {
                // With 3 items, index 2 wraps to 0, and index -1 gives 0.
                if (items.isNotEmpty()) playAt((currentIndex + 1) % items.size)
            }
        }

        override fun playPrevious() {
            synchronized(lock) {
                // With 3 items, index 0 gives (0 - 1 + 3) % 3 = 2.
                if (items.isNotEmpty()) playAt((currentIndex - 1 + items.size) % items.size)
            }
        }

        override fun pause() {
            synchronized(lock) {
                // Idle, already paused or still loading with no pending start changes nothing and
                // sends no status.
                if (prepared && player.isPlaying) {
                    player.pause()
                    notifyStatus(STATUS_PAUSED)
                } else if (preparing && startWhenPrepared) {
                    startWhenPrepared = false
                    notifyStatus(STATUS_PAUSED)
                }
            }
        }

        override fun reset() {
            synchronized(lock) {
                resetPlayer()
                // The list and currentIndex stay, so a later play reloads the same item from its
                // start.
                notifyStatus(STATUS_IDLE)
            }
        }

        override fun setSeek(seek: Int) {
            synchronized(lock) {
                // Ignored until prepared; the position is in milliseconds.
                if (prepared) player.seekTo(seek)
            }
        }

        override fun setPlaySpeed(speed: Float) {
            synchronized(lock) {
                // A zero or negative speed is ignored; this return leaves setPlaySpeed and
                // releases the lock.
                if (speed <= 0f) return
                this@AudioServer.speed = speed
                // A paused player takes the speed when it starts again.
                if (prepared && player.isPlaying) applySpeed()
            }
        }

        override fun getPlaySpeed(): Float = speed

        override fun getCurrentPosition(): Long = synchronized(lock) {
            if (prepared) player.currentPosition.toLong() else 0L
        }

        override fun getDuration(): Long = synchronized(lock) {
            if (prepared) player.duration.toLong() else 0L
        }

        override fun getBufferedPercentage(): Int = bufferedPercent

        override fun isPlaying(): Boolean = synchronized(lock) { prepared && player.isPlaying }

        override fun registerOnStopListener(listener: IOnStopServiceListener?) {
            // RemoteCallbackList drops a listener by itself when its process dies.
            listener?.let { stopListeners.register(it) }
        }

        override fun unregisterOnStopListener(listener: IOnStopServiceListener?) {
            listener?.let { stopListeners.unregister(it) }
        }

        override fun registerOnMusicChangeListener(listener: IOnMusicChangeListener?) {
            listener?.let { musicChangeListeners.register(it) }
        }

        override fun unregisterOnMusicChangeListener(listener: IOnMusicChangeListener?) {
            listener?.let { musicChangeListeners.unregister(it) }
        }

        override fun registerOnBufferingListener(listener: IOnBufferingListener?) {
            listener?.let { bufferingListeners.register(it) }
        }

        override fun unregisterOnBufferingListener(listener: IOnBufferingListener?) {
            listener?.let { bufferingListeners.unregister(it) }
        }

        override fun registerOnStatusChangeListener(listener: IOnStatusChangeListener?) {
            listener?.let { statusListeners.register(it) }
        }

        override fun unregisterOnStatusChangeListener(listener: IOnStatusChangeListener?) {
            listener?.let { statusListeners.unregister(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // One player for the whole service; each new item reuses it after reset.
        player = MediaPlayer()
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        player.setOnPreparedListener {
            synchronized(lock) {
                prepared = true
                preparing = false
                // Local files never report buffering updates; they are fully available.
                if (!isStream(items.getOrNull(currentIndex)?.url)) bufferedPercent = 100
                notifyBuffering(false)
                if (startWhenPrepared) startPlayer()
            }
        }
        // Only reports the end; nothing here moves on to the next item.
        player.setOnCompletionListener { notifyStatus(STATUS_COMPLETED) }
        // Returning true keeps MediaPlayer from also calling the completion listener after an
        // error.
        player.setOnErrorListener { _, _, _ ->
            synchronized(lock) { prepared = false; preparing = false }
            notifyBuffering(false)
            notifyStatus(STATUS_ERROR)
            true
        }
        player.setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> notifyBuffering(true)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> notifyBuffering(false)
            }
            false
        }
    }

    override fun onBind(intent: Intent?): IBinder = bridge

    /**
     * The system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        // Clients still registered are told first, so they drop their binding.
        broadcast(stopListeners) { it.onStopService() }
        // prepared is cleared under the lock before release, so guarded bridge calls stop touching
        // the player.
        synchronized(lock) {
            prepared = false
            player.release()
        }
        // kill unregisters every listener and refuses later registrations.
        stopListeners.kill()
        musicChangeListeners.kill()
        bufferingListeners.kill()
        statusListeners.kill()
        super.onDestroy()
    }

    /** Loads the item at index and starts it once prepared; an index outside the list is ignored. */
    private fun playAt(index: Int) {
        // An index outside the list returns before anything changes, so the current item keeps
        // playing.
        val audio = items.getOrNull(index) ?: return
        val previous = currentIndex
        resetPlayer()
        currentIndex = index
        // Replaying the same index, say playAt(2) while on 2, reloads it without a music-change
        // event.
        if (previous != index) {
            broadcast(musicChangeListeners) { it.onMusicChange(previous, index) }
        }
        try {
            player.setDataSource(audio.url)
            notifyStatus(STATUS_PREPARING)
            notifyBuffering(true)
            // Callers hold lock, so the prepared listener cannot run before these flags are set.
            preparing = true
            startWhenPrepared = true
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            notifyBuffering(false)
            notifyStatus(STATUS_ERROR)
        }
    }

    private fun startPlayer() {
        player.start()
        // At speed 1 the default playback speed is kept and no params are set.
        if (speed != 1f) applySpeed()
        notifyStatus(STATUS_PLAYING)
    }

    private fun applySpeed() {
        try {
            player.playbackParams = PlaybackParams().setSpeed(speed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resetPlayer() {
        prepared = false
        preparing = false
        bufferedPercent = 0
        // Puts the player back into its idle state, ready for the next setDataSource.
        player.reset()
    }

    private fun isStream(url: String?): Boolean =
        url != null && (url.startsWith("http://") || url.startsWith("https://"))

    private fun notifyStatus(status: Int) {
        broadcast(statusListeners) { it.onStatusChange(status) }
    }

    private fun notifyBuffering(buffering: Boolean) {
        broadcast(bufferingListeners) { if (buffering) it.onBufferingStart() else it.onBufferingEnd() }
    }

    /** One broadcast at a time per list; a client that died is skipped. */
    private fun <T : IInterface> broadcast(listeners: RemoteCallbackList<T>, call: (T) -> Unit) {
        // beginBroadcast cannot nest on one list, so broadcasts from binder and player threads
        // take turns here.
        synchronized(listeners) {
            val count = listeners.beginBroadcast()
            try {
                for (i in 0 until count) {
                    try {
                        call(listeners.getBroadcastItem(i))
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            } finally {
                // Always paired with beginBroadcast, even when a call throws something other than
                // RemoteException.
                listeners.finishBroadcast()
            }
        }
    }

    /**
     * Values sent through IOnStatusChangeListener.onStatusChange.
     */
    companion object {
        /** Nothing loaded, or reset. */
        const val STATUS_IDLE = 0
        const val STATUS_PLAYING = 1
        const val STATUS_PAUSED = 2
        /** Loading the item before it can start. */
        const val STATUS_PREPARING = 3
        /** Sent by BaseAudioPlayer when it stops and releases the service. */
        const val STATUS_STOPPED = 4
        const val STATUS_COMPLETED = 5
        const val STATUS_ERROR = 6
    }
}
