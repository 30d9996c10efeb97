/*
 * Wraps a bound connection to the AudioServer service behind IMusicPlayerBridge, forwarding
 * playback and playlist commands and fanning service callbacks out to local listeners. Commands
 * issued before the bridge exists are parked as a single pending task by runWhenConnected, which
 * binds the service. PlayerServiceConnection then sets the bridge, registers the four callback
 * stubs, syncs the playlist and posts that task. Service callbacks are reposted to the main looper
 * before reaching listeners. While the status is playing, a one-second message on that looper
 * polls position, duration and buffering for progress listeners. stopAndRelease tears everything
 * down, so the next deferred command binds afresh.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException

import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

import listener.OnBufferingListener
import listener.OnMusicChangeListener
import listener.OnProgressListener
import listener.OnStatusChangeListener

abstract class BaseAudioPlayer(mContext: Context) {
    /**
     * Null until onServiceConnected and again after stopAndRelease; every remote call checks it
     * first.
     */
    protected var musicPlayerBridge: IMusicPlayerBridge? = null
    private var serviceConnection: ServiceConnection? = null

    /**
     * The two single-slot status listeners are told after every listener in statusListeners.
     */
    private var primaryStatusListener: OnStatusChangeListener? = null
    private var secondaryStatusListener: OnStatusChangeListener? = null
    private val statusListeners = mutableListOf<OnStatusChangeListener>()
    private val musicChangeListeners = mutableListOf<OnMusicChangeListener>()
    private val bufferingListeners = mutableListOf<OnBufferingListener>()
    private val progressListeners = mutableListOf<OnProgressListener>()
    /**
     * A single progress listener kept apart from progressListeners; either one is enough to keep
     * the progress tick running.
     */
    private var progressListener: OnProgressListener? = null

    private var playSpeed = 1f
    /**
     * Holds at most one deferred command; a newer deferral replaces the older one before the bind
     * completes.
     */
    private var pendingTask: Runnable? = null

    /**
     * True when connect() began the bind, which makes onServiceConnected pull the playlist from
     * the service instead of pushing the local one.
     */
    private var connecting = false
    var ready = false

    private val extras = mutableListOf<Any>()
    /**
     * Sent alongside the playlist and overwritten with the service's value by refreshMusicList.
     */
    protected var musicListId: String? = null

    // Message 1 is the periodic progress tick
    private val messageHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == 1) {
            // dispatchProgress re-arms the next tick itself, so one message keeps the one-second
            // cycle going.
            dispatchProgress()
        }
        return@Callback true
    })

    /**
     * The application context is kept so that this object, which AudioPlayer holds for the whole
     * process, does not keep an Activity alive.
     */
    protected val context: Context = mContext.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Local copy of the playlist: it is pushed to the service on connect, or replaced by the
     * service's list when connect() started the bind.
     */
    private val musicList = mutableListOf<Audio>()


    /**
     * The stubs are kept as fields so that the same Binder objects passed to register calls can
     * later be passed to unregister calls.
     */
    private val stopListener = OnInnerStopListener()
    private val bufferingListener = OnInnerBufferingListener()
    private val musicChangeListener = OnInnerMusicChangeListener()
    private val statusChangeListener = OnInnerStatusChangeListener()

    /**
     * If the service is already running, reattach through connect() so the playlist is pulled from
     * the service instead of overwritten.
     */
    init {
        if (isServiceRunning() && musicPlayerBridge == null) {
            connect()
        }
    }

    /**
     * Matches by substring on the running service's class name, so any running service whose class
     * name contains AudioServer's full name counts.
     */
    fun isServiceRunning(): Boolean {
        val activityManager =
            context.getSystemService("activity") as ActivityManager
        val serviceInfos = activityManager.getRunningServices(Int.MAX_VALUE)
        if (serviceInfos != null && !serviceInfos.isEmpty()) {
            for (i in 0 until serviceInfos.size) {
                val serviceInfo = serviceInfos[i]
                if (serviceInfo != null) {
                    val serviceName = serviceInfo.service.className
                    if (serviceName.contains(AudioServer::class.java.name)) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Service callbacks arrive on Binder threads; posting to the main looper keeps the listener
     * lists and progress messages on one thread.
     */
    inner class OnInnerStatusChangeListener : IOnStatusChangeListener.Stub() {
        override fun onStatusChange(status: Int) {
            mainHandler.post { dispatchStatus(status) }
        }
    }

    inner class OnInnerMusicChangeListener : IOnMusicChangeListener.Stub() {
        override fun onMusicChange(previousSongId: Int, currentSongId: Int) {
            mainHandler.post { dispatchMusicChange(previousSongId, currentSongId) }
        }
    }

    inner class OnInnerBufferingListener : IOnBufferingListener.Stub() {
        override fun onBufferingEnd() {
            mainHandler.post { dispatchBuffering(false) }
        }

        override fun onBufferingStart() {
            mainHandler.post { dispatchBuffering(true) }
        }
    }

    inner class OnInnerStopListener : IOnStopServiceListener.Stub() {
        override fun onStopService() {
            // Not posted here, because stopAndRelease posts its own work to the main looper.
            stopAndRelease()
        }
    }

    fun dispatchBuffering(buffering: Boolean) {
        if (buffering) {
            bufferingListeners.forEach {
                it.onBufferingStart()
            }
        } else {
            bufferingListeners.forEach {
                it.onBufferingEnd()
            }
        }
    }

    fun dispatchMusicChange(previousSongId: Int, currentSongId: Int) {
        musicChangeListeners.forEach {
            it.onMusicChange(previousSongId, currentSongId)
        }
    }

    /**
     * Each getter returns 0 when the bridge is null or the remote call fails, so listeners can
     * receive 0 values during teardown.
     */
    fun dispatchProgress() {
        if (progressListeners.isNotEmpty()) {
            val position = getCurrentPosition()
            val duration = getDuration()
            val bufferedPercent = getBufferedPercent()
            progressListeners.forEach {
                it.onProgress(position, duration, bufferedPercent)
            }
        }
        val position = getCurrentPosition()
        val duration = getDuration()
        val bufferedPercent = getBufferedPercent()
        progressListener?.onProgress(position, duration, bufferedPercent)
        scheduleProgressUpdate()
    }

    /**
     * Any status other than STATUS_PLAYING cancels the queued progress tick. List listeners are
     * told first, then the primary and then the secondary listener.
     */
    fun dispatchStatus(status: Int) {
        if (status == AudioServer.STATUS_PLAYING) {
            scheduleProgressUpdate()
        } else {
            removeProgressMessages()
        }

        statusListeners.forEach {
            it.onStatusChange(status)
        }
        primaryStatusListener?.onStatusChange(status)
        secondaryStatusListener?.onStatusChange(status)
    }

    fun setPrimaryStatusListener(listener: OnStatusChangeListener) {
        this.primaryStatusListener = listener
    }

    fun setSecondaryStatusListener(listener: OnStatusChangeListener) {
        this.secondaryStatusListener = listener
    }

    /**
     * Setting connecting before binding makes onServiceConnected pull the service's playlist
     * rather than push the local one.
     */
    fun connect() {
        connecting = true
        bindService()
    }

    fun pause() {
        if (musicPlayerBridge != null) {
            pauseInternal()
        } else {
            // pauseInternal checks the bridge again because the deferred task runs later, when the
            // bridge may already be null.
            runWhenConnected(Runnable(this::pauseInternal))
        }
    }

    fun pauseInternal() {
        try {
            if (musicPlayerBridge != null) {
                musicPlayerBridge!!.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun play() {
        if (musicPlayerBridge != null) {
            this.playInternal()
        } else {
            this.runWhenConnected(Runnable(this::playInternal))
        }
    }

    fun playIndex(index: Int) {
        if (musicPlayerBridge != null) {
            playIndexInternal(index)
        } else {
            runWhenConnected(Runnable { playIndexInternal(index) })
        }
    }


    /**
     * All four registrations share one try, so if one throws, the ones after it are skipped.
     */
    fun registerListeners() {
        if (musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.registerOnStopListener(stopListener)
                musicPlayerBridge!!.registerOnBufferingListener(bufferingListener)
                musicPlayerBridge!!.registerOnStatusChangeListener(statusChangeListener)
                musicPlayerBridge!!.registerOnMusicChangeListener(musicChangeListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun addMusicChangeListener(listener: OnMusicChangeListener) {
        if (!musicChangeListeners.contains(listener)) {
            musicChangeListeners.add(listener)
        }
    }

    fun setProgressListener(listener: OnProgressListener) {
        this.progressListener = listener
    }

    /**
     * Starts the tick at once if bound; a listener already in the list is ignored and does not
     * restart the timer.
     */
    fun addProgressListener(listener: OnProgressListener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener)
            scheduleProgressUpdate()
        }
    }

    /**
     * Clearing first means the contains check never finds a match, leaving exactly this one
     * listener.
     */
    fun replaceStatusListener(listener: OnStatusChangeListener) {
        statusListeners.clear()
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener)
        }
    }

    fun reset() {
        if (musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.reset()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            runWhenConnected(Runnable {
                // The deferred path uses ?. so the task does nothing if the bridge is gone again
                // by the time it runs.
                musicPlayerBridge?.reset()
            })
        }
    }

    /**
     * Unlike play or pause, a seek made while unbound is dropped rather than deferred.
     */
    fun seekTo(seek: Int) {
        try {
            if (musicPlayerBridge != null) {
                musicPlayerBridge!!.setSeek(seek)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleProgressUpdate() {
        // Removing first keeps at most one tick queued, so repeated calls while playing do not
        // raise the rate above one per second.
        messageHandler.removeMessages(1)
        if ((this.progressListeners.isNotEmpty() || this.progressListener != null) && this.musicPlayerBridge != null) {
            messageHandler.sendEmptyMessageDelayed(1, 1000L)
        }
    }

    fun pushMusicList() {
        // An empty local list is never sent, so the service keeps whatever list it already has.
        if (this.musicPlayerBridge != null && musicList.isNotEmpty()) {
            try {
                this.musicPlayerBridge!!.setMusicList(musicListId, this.musicList)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The local list is replaced only when the service returns a non-empty list. The live internal
     * list is returned, so callers see later changes to it.
     */
    fun refreshMusicList(): List<Audio> {
        if (this.musicPlayerBridge != null) {
            try {
                musicListId = musicPlayerBridge!!.musicListId
                val list = musicPlayerBridge!!.getMusicList()
                if (list != null && !list.isEmpty()) {
                    this.musicList.clear()
                    this.musicList.addAll(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return musicList
    }

    fun updateMusicList(musicListId: String?, musicList: List<Audio>?) {
        if (musicList != null && !musicList.isEmpty()) {
            // A change is detected only by the first item's id. For example, local ids [5, 6] and
            // incoming ids [5, 7] count as the same list, so nothing is stored, not even the new
            // musicListId.
            if (this.musicList.size <= 0 || this.musicList[0].id != musicList[0].id) {
                this.musicListId = musicListId
                this.musicList.clear()
                this.musicList.addAll(musicList)
                // When unbound, the list is only stored here and is pushed by onServiceConnected,
                // unless connect() began the bind and the service's list is pulled instead.
                if (this.musicPlayerBridge != null) {
                    pushMusicList()
                }
            }
        }
    }

    fun setMusicList(musicList: List<Audio>?) {
        // Passes a null list id, so a changed list clears any stored musicListId.
        updateMusicList(null, musicList)
    }

    /**
     * Dropped when unbound; the speed is not stored or deferred.
     */
    fun setPlaySpeed(speed: Float) {
        if (musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.setPlaySpeed(speed)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    fun bindService() {
        // A fresh connection object on every call; stopAndRelease unbinds whichever one is
        // current.
        this.serviceConnection = PlayerServiceConnection()
        val intent = Intent(context, AudioServer::class.java)
        // startService keeps the service alive after this client unbinds.
        context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        context.startService(intent)
    }

    fun runWhenConnected(task: Runnable) {
        // Only the latest deferral survives; for example, pause() followed by play() before
        // connecting runs only play.
        if (this.pendingTask != null) {
            mainHandler.removeCallbacks(this.pendingTask!!)
        }
        this.pendingTask = task
        // A bind already under way takes the new task when it connects; only the first deferral
        // starts one, so no earlier connection is left bound.
        if (this.serviceConnection == null) bindService()
    }

    fun stopAndRelease() {
        // The two posts run in order: listeners get STOPPED, and the tick is cancelled, while the
        // bridge is still set; the teardown runs after that.
        mainHandler.post {
            dispatchStatus(AudioServer.STATUS_STOPPED)
        }
        mainHandler.post {
            this.unregisterListeners()
            if (this.musicPlayerBridge != null) {
                val intent = Intent(context, AudioServer::class.java)
                // Unbinding happens only while the bridge is set, which means the connection was
                // actually established.
                if (this.serviceConnection != null) {
                    context.unbindService(serviceConnection!!)
                }
                context.stopService(intent)
            }

            this.removeProgressMessages()
            this.musicPlayerBridge = null
            // Clearing the connection lets the next runWhenConnected call bind again.
            this.serviceConnection = null
            this.pendingTask = null
            this.connecting = false
        }
    }

    fun unregisterListeners() {
        if (this.musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.unregisterOnStopListener(stopListener)
                musicPlayerBridge!!.unregisterOnBufferingListener(bufferingListener)
                musicPlayerBridge!!.unregisterOnStatusChangeListener(statusChangeListener)
                musicPlayerBridge!!.unregisterOnMusicChangeListener(musicChangeListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only the secondary status listener and the single progress listener are cleared; list
     * listeners and the primary listener stay.
     */
    fun clearListeners() {
        this.secondaryStatusListener = null
        this.progressListener = null
    }

    fun getBufferedPercent(): Int {
        if (musicPlayerBridge != null) {
            try {
                return this.musicPlayerBridge!!.bufferedPercentage
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        // Fallback when unbound or on a remote failure; getCurrentPosition and getDuration
        // likewise return 0, getPlaySpeed returns 1f and isPlaying returns false.
        return 0
    }

    fun getCurrentPosition(): Long {
        if (musicPlayerBridge != null) {
            try {
                return musicPlayerBridge!!.currentPosition
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    fun getDuration(): Long {
        if (musicPlayerBridge != null) {
            try {
                return musicPlayerBridge!!.duration
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    fun getMusicAt(index: Int): Audio? {
        // Reads the local copy only, so an out-of-range index or an empty list gives null without
        // a remote call.
        return if (index >= 0 && index < musicList.size) {
            musicList[index]
        } else null
    }

    fun getPlaySpeed(): Float {
        if (musicPlayerBridge != null) {
            try {
                return musicPlayerBridge!!.playSpeed
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return 1f
    }

    fun isPlaying(): Boolean {
        if (musicPlayerBridge != null) {
            try {
                return musicPlayerBridge!!.isPlaying
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Gives the same result as isPlaying; here the try also wraps the null check.
     */
    fun isPlayerPlaying(): Boolean {
        try {
            if (musicPlayerBridge != null) {
                return musicPlayerBridge!!.isPlaying
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return false
    }

    fun clearPrimaryStatusListener(listener: OnStatusChangeListener) {
        this.primaryStatusListener = null
    }

    fun removeProgressMessages() {
        messageHandler.removeMessages(1)
    }

    fun removeMusicChangeListener(listener: OnMusicChangeListener) {
        musicChangeListeners.remove(listener)
    }

    fun removeProgressListener(listener: OnProgressListener) {
        progressListeners.remove(listener)
    }

    fun removeStatusListener(listener: OnStatusChangeListener) {
        statusListeners.remove(listener)
    }

    /**
     * Same as stopAndRelease: it unbinds and stops the service, so the next command rebinds.
     */
    fun stop() {
        stopAndRelease()
    }

    fun playInternal() {
        if (musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.play()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    fun playIndexInternal(index: Int) {
        if (musicPlayerBridge != null) {
            try {
                musicPlayerBridge!!.playIndex(index)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    inner class PlayerServiceConnection: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The bridge is set and the callbacks registered before the pending task runs, so
            // status changes the task causes reach listeners.
            musicPlayerBridge = IMusicPlayerBridge.Stub.asInterface(service)
            registerListeners()
            if (connecting) {
                refreshMusicList()
            } else {
                pushMusicList()
            }

            connecting = false
            if (pendingTask != null) {
                // Posted rather than run inline, so the task runs after this callback returns, on
                // the main looper.
                mainHandler.post(pendingTask!!)
            }
            pendingTask = null
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The service process went away, so everything is torn down; the next deferred command
            // binds anew.
            stopAndRelease()
        }
    }
}
