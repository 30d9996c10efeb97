/*
 * A FrameLayout video player view that inflates a control layout, plays through a VideoPlayerIjk
 * drawn onto a TextureView, and drives its UI from the player's callbacks. togglePlay and
 * startPlayback build a fresh player and texture view. The PlayerListener callbacks (onPrepared,
 * onVideoSizeChanged, onAutoCompletion, onError) then move playerState through the onState*
 * methods, which set icons, the poster, and timers. Two java.util.Timer tasks run off the main
 * thread: a 300 ms progress poll that posts updates back to the view, and a 2.5 s one-shot that
 * hides the controls. Fullscreen removes the view from its parent and hands it to PopupOptions,
 * saving the old size so exitFullscreen can put it back. In fullscreen, vertical drags adjust
 * volume or brightness, and a broadcast receiver for the DLNA state action pauses playback and
 * shows the DLNA layout.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import boost.FlutterBoostHolder
import util.ImageLoader
import utils.ToastUtils
import utils.ScreenUtils
import util.TimeFormatter
import util.ViewUtils
import com.zenbefen.android.lib_hogeview.R
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import popup.PopupOptions
import helper.SeekHintHelper
import logging.AppLog
import player.CloseAction
import player.PlayBean
import player.PlayState
import player.PlayerListener
import player.PlayerListener2
import player.ScaleSize
import player.ScreenMode
import player.VideoPlayerController
import player.VideoPlayerIjk
import player.VideoSurfaceHost
import player.VisibilityListener
import airplay.AirPlayHelper
import airplay.AirPlaySupport
import androidx.core.view.GestureDetectorCompat
import zb.EventBus
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * 带默认控制界面的视频播放器
 * 1. 播放控制与进度显示
 * 2. 全屏切换与画面缩放
 * 3. 全屏手势调节音量、亮度
 * 4. DLNA 投屏状态处理
 */
open class BaseVideoPlayer(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), SeekBar.OnSeekBarChangeListener, PlayerListener {
    /**
     * startProgressTimer creates a new Timer and task on every call; cancelProgressTimer cancels
     * both but keeps the references.
     */
    private var progressTimer: Timer? = null
    private var progressTask: ProgressTimerTask? = null

    /**
     * Assigned only in initViews from the host window manager, then read by updateVideoViewSize
     * and setPlayerScale.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    var onUiVisibleListener: VisibilityListener? = null
    private var playerListener: PlayerListener2? = null
    /**
     * While true, setControlsVisibility leaves the header and controller alone, and scroll
     * gestures and double taps are ignored.
     */
    private var locked = false
    /**
     * Chooses the back icon in setBackIcon and decides what handleBackClick and backPress do;
     * starts as CLOSE.
     */
    private var backStatus = CloseAction.CLOSE
    /**
     * Size of this view captured by enterFullscreen, -1 until then; exitFullscreen restores it,
     * and updateVideoViewSize uses the height once it is non-negative.
     */
    private var videoLayoutWidth = -1
    private var videoLayoutHeight = -1
    /**
     * Hosts this view while fullscreen: enterFullscreen shows it here and exitFullscreen hides it
     * before re-adding the view to videoParent.
     */
    private val fullScreenHelper = PopupOptions()

    private var dlnaReceiver: DLNAReceiver? = null

    /**
     * Holds the last position parsed from a seek-hint warning in onWarning.
     */
    private var dlnaPosition = 0
    var airPlayUtil: AirPlayHelper? = null
    var videoPlayer: VideoSurfaceHost? = null
    var textureView: TextureView? = null
    @JvmField
    protected var dlnaLayout: View? = null
    @JvmField
    protected var dlnaQuitView: View? = null
    private var dlnaLayoutVisible: Boolean = false
    private val gestureListener: GestureListener = GestureListener()
    /**
     * Built in init after initViews; onTouchEvent feeds it every touch event.
     */
    private val gestureDetector: GestureDetectorCompat

    private var hideTimer: Timer? = null
    private var hideTask: HideControlsTask? = null
    // 手势模式：0 未确定，1 横向滑动，2 音量，3 亮度
    private var scrollMode = 0
    /**
     * Video size from onVideoSizeChanged; zero until the first report, which makes
     * updateVideoViewSize and setPlayerScale return early.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Central state read by togglePlay, both timer tasks, hideControlsDelayed, getCurrentPosition
     * and the seek handling.
     */
    var playerState: PlayState = PlayState.STATE_NORMAL
    var screen: ScreenMode = ScreenMode.SCREEN_NORMAL
    lateinit var videoPoster: ImageView
    lateinit var startButton: ImageView
    lateinit var progressLayout: LinearLayout
    lateinit var progressBar: SeekBar
    lateinit var currentTimeTextView: TextView
    lateinit var totalTimeTextView: TextView
    lateinit var actionLock: ImageView

    lateinit var volumeImageView: ImageView
    lateinit var brightnessImageView: ImageView
    lateinit var volumeTextView: TextView
    lateinit var brightnessTextView: TextView

    private lateinit var headerLayout: ConstraintLayout
    private lateinit var headerActionBack: ImageView
    private lateinit var headerTitle: TextView

    lateinit var controllerLayout: RelativeLayout
    lateinit var videoViewLayout: RelativeLayout

    lateinit var actionsLayout: LinearLayout
    lateinit var volumeAdjustLayout: LinearLayout
    lateinit var brightnessAdjustLayout: LinearLayout

    lateinit var loadingIcon: ProgressBar

    /**
     * The current source; togglePlay and startPlayback refuse to start unless it has a non-empty
     * sourceUrl.
     */
    private var playBean: PlayBean? = null

    // 是否竖屏视频
    private var isVertical: Boolean = false
    private var isLive: Boolean = false
    private var isSplashPlay: Boolean = false
    /**
     * Last position seen by the progress poll; resetProgressViews sets it back to 0.
     */
    private var playPosition: Long = 0
    /**
     * The parent before fullscreen; exitFullscreen re-adds this view into it.
     */
    private var videoParent: ViewGroup? = null
    /**
     * -1 means no seek is in flight; otherwise it holds the percent where the user released the
     * seekbar, so polls cannot snap the thumb back before the player reaches it.
     */
    private var pendingSeekProgress: Int = -1
    /**
     * Starts as the constructor context, but enterFullscreen replaces it with the parent's
     * context, so later window, orientation and receiver calls use that one.
     */
    var mContext: Context

    /**
     * mContext is set first because registerDlnaReceiver and initViews both read it; the detector
     * is built last.
     */
    init {
        this.mContext = context
        registerDlnaReceiver()
        initViews()
        gestureDetector = GestureDetectorCompat(context, gestureListener)
    }

    /**
     * 设置返回键图标
     */
    private fun setBackIcon(status: CloseAction = backStatus) {
        // HIDDEN removes the button, BACK shows the arrow, and any other value shows the close
        // icon; the default argument is the current backStatus.
        if (status == CloseAction.HIDDEN) {
            headerActionBack.visibility = GONE
        } else {
            headerActionBack.visibility = VISIBLE
            if (status == CloseAction.BACK) {
                headerActionBack.setImageResource(R.drawable.player_icon_back_white)
            } else {
                //CLOSE
                headerActionBack.setImageResource(R.drawable.player_icon_close_white)
            }
        }
    }

    /**
     * 设置播放按钮图标
     *
     */
    private fun setPlayIcon(playing: Boolean) {
        // While playing, the button shows pause, since a tap then pauses.
        val resource = if (playing) R.drawable.player_icon_pause else R.drawable.player_icon_play
        startButton.setImageResource(resource)
    }

    /**
     * 初始化视图
     */
    fun initViews() {
        // inflate attaches layoutRes into this FrameLayout; every id below is !!-asserted, so an
        // overriding layout must contain them all or initViews throws.
        val view = inflate(mContext, layoutRes, this)
        headerLayout = view.findViewById(R.id.player_header_layout)!!
        headerActionBack = view.findViewById(R.id.player_header_back)!!
        headerTitle = view.findViewById(R.id.player_header_title)!!
        controllerLayout = view.findViewById(R.id.player_controller_layout)!!
        videoViewLayout = view.findViewById(R.id.video_view_layout)!!
        actionsLayout = view.findViewById(R.id.player_controller_actions)!!
        volumeAdjustLayout = view.findViewById(R.id.volume_adjust_layout)!!
        brightnessAdjustLayout = view.findViewById(R.id.brightness_adjust_layout)!!
        progressLayout = view.findViewById(R.id.player_progress_layout)!!
        progressBar = view.findViewById(R.id.player_controller_seekbar)!!
        currentTimeTextView = view.findViewById(R.id.player_progress_current)!!
        totalTimeTextView = view.findViewById(R.id.player_progress_total)!!

        loadingIcon = view.findViewById(R.id.video_player_loading)!!
        videoPoster = view.findViewById(R.id.video_player_poster)!!
        startButton = view.findViewById(R.id.player_controller_play)!!
        volumeImageView = view.findViewById(R.id.iv_volume_adjust)!!
        brightnessImageView = view.findViewById(R.id.iv_brightness_adjust)!!
        volumeTextView = view.findViewById(R.id.tv_volume_adjust)!!
        brightnessTextView = view.findViewById(R.id.tv_brightness_adjust)!!

        actionLock = view.findViewById(R.id.player_action_lockscreen)!!

        headerActionBack.setOnClickListener {
            handleBackClick()
        }

        startButton.setOnClickListener {
            togglePlay()
        }
        actionLock.setOnClickListener {
            toggleLock()
        }
        // This view implements the SeekBar listener itself; see onProgressChanged and the tracking
        // callbacks below.
        progressBar.setOnSeekBarChangeListener(this)
        // Subclass hook, called after the standard views are bound but before the screen size and
        // AirPlay helper are set up.
        onViewInflated(view)

        // Precondition: ScreenUtils.getActivity must resolve an activity from mContext, otherwise
        // the !! throws during construction.
        screenWidth = ScreenUtils.getActivity(mContext)?.windowManager?.let { ScreenUtils.getScreenWidth(it) }!!
        screenHeight = ScreenUtils.getActivity(mContext)?.windowManager?.let { ScreenUtils.getScreenHeight(it) }!!
        // Uses the activity when mContext is one, else the app context from FlutterBoostHolder;
        // the helper starts now and is stopped and restarted on detach and attach.
        airPlayUtil = if (mContext is Activity) AirPlaySupport.create(
            mContext,
            false) else AirPlaySupport.create(
            FlutterBoostHolder.instance().appContext,
            false)
        airPlayUtil?.start()
    }

    open fun onViewInflated(rootView: View) {}


    /**
     * 切换屏幕锁定，并设置控制视图显示或隐藏
     */
    fun toggleLock() {
        // Unlocking clears the flag before showing the controls, and locking hides them before
        // setting it, because setControlsVisibility ignores header and actions while locked.
        if (locked) {
            actionLock.setImageResource(R.drawable.player_icon_unlock)
            locked = false
            setControlsVisibility(VISIBLE, VISIBLE, VISIBLE)
        } else {
            actionLock.setImageResource(R.drawable.player_icon_lock)
            setControlsVisibility(GONE, GONE, VISIBLE)
            locked = true
        }
    }


    open fun handleClick(view: View?) {
        val id = view?.id
        // Only the fullscreen button is handled here; subclasses override to route more ids.
        if (id == R.id.player_action_full_screen) {
            enterFullscreenIfAllowed()
        }
    }

    /**
     * 播放中或播放完成时切换播放状态
     */
    fun togglePlayWhenPlaying() {
        // Used by showDlnaLayout. From PLAYING this pauses; from AUTO_COMPLETE togglePlay starts
        // playback again rather than pausing.
        if (playerState == PlayState.STATE_PLAYING || playerState == PlayState.STATE_AUTO_COMPLETE) {
            this.togglePlay()
        }
    }

    fun togglePlayWhenPaused() {
        // Used by hideDlnaLayout: NORMAL starts a new playback, PAUSE resumes.
        if (playerState == PlayState.STATE_NORMAL || playerState == PlayState.STATE_PAUSE) {
            this.togglePlay()
        }
    }

    /**
     * 更新播放进度
     *
     * @param progress         进度
     * @param currentPosition  当前播放位置
     * @param duration         总时长
     */
    private fun updateProgress(
        progress: Int,
        currentPosition: Long,
        duration: Long,
    ) {
        // Example: the user releases at 60 while polls report 40, so this returns early and the
        // thumb stays at 60. A poll at 61 clears the pending value, and the next poll sets the bar
        // again. Time labels are skipped while the seek is pending.
        this.playPosition = currentPosition
        if (pendingSeekProgress != -1) {
            if (pendingSeekProgress <= progress) {
                // 滑动完成
                pendingSeekProgress = -1
            } else {
                // 滑动未完成，避免回抖
                return
            }
        } else {
            progressBar.progress = progress
        }
        // A position of 0 leaves the current-time label as it was.
        if (currentPosition != 0L) {
            currentTimeTextView.text = TimeFormatter.formatTime(currentPosition)
        }
        totalTimeTextView.text = TimeFormatter.formatTime(duration)
    }


    /**
     * 显示标题栏及控制条
     */
    open fun showHeader() {
        // Used on entering fullscreen; it forces the BACK icon whatever backStatus holds.
        setControlsVisibility(VISIBLE, VISIBLE, VISIBLE)
        headerActionBack.visibility = VISIBLE
        headerTitle.visibility = VISIBLE
        setBackIcon(CloseAction.BACK)
    }

    open fun hideHeader() {
        // Used on leaving fullscreen: the header layout stays visible but its title is hidden, the
        // back icon follows backStatus, and the lock button is hidden.
        setControlsVisibility(VISIBLE, VISIBLE, GONE)

        headerTitle.visibility = GONE

        //按当前返回状态设置返回图标
        setBackIcon()
    }

    open fun onStateComplete() {
        AppLog.log("onStateComplete  [" + this.hashCode() + "] ")
        // Completion pins the bar at 100 and copies the total-time text into the current-time
        // label.
        this.playerState = PlayState.STATE_AUTO_COMPLETE
        this.cancelProgressTimer()
        this.setPlayIcon(false)
        this.progressBar.progress = 100
        this.currentTimeTextView.text = this.totalTimeTextView.text
        this.videoPoster.visibility = VISIBLE
        // The controls come back so the user can replay.
        this.setControlsVisibility(VISIBLE, VISIBLE, GONE)
        this.playerListener?.onStop()
    }


    fun onStateError(code: Int, msg: String) {
        AppLog.log("onStateError  [" + hashCode() + "] ")
        // Only state, icon and timer change here; onError then calls reset, which releases the
        // player but keeps the ERROR state.
        playerState = PlayState.STATE_ERROR
        setPlayIcon(false)
        cancelProgressTimer()
        playerListener?.onError(code, msg)
    }

    fun onStateNormal() {
        AppLog.log("onStateNormal  [" + hashCode() + "] ")
        playerState = PlayState.STATE_NORMAL
        setPlayIcon(false)
        cancelProgressTimer()
        // The poster comes back so the view looks idle until playback restarts.
        videoPoster.visibility = VISIBLE

    }

    open fun onStatePause() {
        AppLog.log("onStatePause  [" + hashCode() + "] ")
        playerState = PlayState.STATE_PAUSE
        setPlayIcon(false)
        // The poll keeps running while paused, because ProgressTimerTask also runs in PAUSE, so
        // seeks made while paused still update the bar.
        startProgressTimer()

    }

    open fun onStatePlaying() {
        AppLog.log("onStatePlaying  [" + hashCode() + "] ")
        playerState = PlayState.STATE_PLAYING
        // Hides the loading spinner and poster, starts the poll and the auto-hide timer, then
        // syncs the audio service and notifies the listener.
        loadingIcon.visibility = GONE
        videoPoster.visibility = View.INVISIBLE
        setPlayIcon(true)
        startProgressTimer()
        startHideTimer()

        VideoPlayerController.getInstance().syncAudioService()
        playerListener?.onStart()

    }

    fun onStatePreparing() {
        AppLog.log("onStatePreparing  [" + hashCode() + "] ")
        playerState = PlayState.STATE_PREPARING
        if (isSplashPlay) {
            loadingIcon.visibility = VISIBLE
        }
        loadingIcon.visibility = VISIBLE

        setPlayIcon(false)
        // The bar and labels are zeroed before the new source reports its duration.
        resetProgressViews()

        playerListener?.onComplete()
    }


    /**
     * 视频播放处理（开始/暂停，与当前视频控制的播放状态相关
     */
    fun togglePlay() {
        if (playBean == null || TextUtils.isEmpty(this.playBean!!.sourceUrl)) {
            ToastUtils.show(com.zenbefen.android.lib_base.R.string.hmas_play_url_is_empty)
            return
        }
        // NORMAL and AUTO_COMPLETE build a fresh player, PLAYING pauses, and PAUSE resumes;
        // preparing, prepared and error states are ignored.
        when (playerState) {
            PlayState.STATE_NORMAL -> {
                startPlayback()
            }

            PlayState.STATE_AUTO_COMPLETE -> {
                startPlayback()
            }

            PlayState.STATE_PLAYING -> {
                // The player is told first, then the UI state follows.
                videoPlayer?.pause()
                onStatePause()
            }

            PlayState.STATE_PAUSE -> {
                videoPlayer?.play()
                onStatePlaying()
            }

            else -> {}
        }
    }

    open fun hideDlnaLayout() {
        // Hides the cast layout, then resumes if paused or starts if idle.
        dlnaLayout?.let { ViewUtils.hide(it) }
        this.dlnaLayoutVisible = false
        this.togglePlayWhenPaused()
    }


    /**
     * 注册远控广播
     */
    fun registerDlnaReceiver() {
        val filter = IntentFilter()
        // Only the DLNA state action is accepted.
        filter.addAction(BaseVideoPlayer.REQ_STATE_CHANGE)
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        dlnaReceiver = DLNAReceiver()
        // Registered on mContext; onDetachedFromWindow unregisters it and onAttachedToWindow
        // registers again when the field is null.
        mContext.registerReceiver(dlnaReceiver, filter)
    }


    override fun onPrepared() {
        AppLog.log("onPrepared  [" + hashCode() + "] ")
        // Playback starts as soon as the source is prepared; PREPARED is replaced by PLAYING at
        // once in onStatePlaying.
        playerState = PlayState.STATE_PREPARED
        videoPlayer?.play()
        onStatePlaying()
    }


    /**
     * 重置播放状态
     */
    open fun reset() {
        // With no player yet, reset does nothing.
        if (videoPlayer != null) {
            AppLog.log("reset  [" + this.hashCode() + "] ")
            playerListener?.onPlayingChanged(false)
            cancelProgressTimer()
            resetProgressViews()
            // The TextureView leaves the layout but the field still points to it;
            // attachTextureView removes and replaces it on the next start.
            videoViewLayout.removeAllViews()

            // Lets the screen sleep again now that nothing is playing.
            ScreenUtils.getWindow(mContext)?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            videoPlayer!!.release()
            // Released, the player starts again from the normal state on the next tap; an error
            // (onError resets too) stays shown.
            if (playerState != PlayState.STATE_ERROR) onStateNormal()
        }
    }

    /**
     * 重置进度条
     */
    fun resetProgressViews() {
        playPosition = 0
        progressBar.progress = 0
        progressBar.setSecondaryProgress(0)
        currentTimeTextView.text = TimeFormatter.formatTime(0)
        totalTimeTextView.text = TimeFormatter.formatTime(0)
    }


    override fun onVideoSizeChanged(width: Int, height: Int) {
        AppLog.log("onVideoSizeChanged:width=" + width + ";height=" + height)
        // The size is stored first because updateVideoViewSize returns early while either
        // dimension is zero.
        videoWidth = width
        videoHeight = height
        updateVideoViewSize()
    }


    override fun onAutoCompletion() {
        AppLog.log("onAutoCompletion  [" + this.hashCode() + "] ")


        // Fullscreen is left first, so the completion controls show in the normal layout.
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
        }

        this.setPlayIcon(false)

        cancelProgressTimer()

        onStateComplete()
        videoPlayer?.pause()
        // Allows the screen to sleep once the video has ended.
        ScreenUtils.getWindow(mContext)?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


    }


    /**
     * 设置调节布局的显示
     *
     * @param type   类型：2 音量、3 亮度
     * @param visibility 可见性
     */
    private fun setAdjustLayoutVisibility(type: Int, visibility: Int) {
        // The type codes match scrollMode values 2 and 3; other values do nothing, so onTouchEvent
        // can pass scrollMode straight in, even when it is 0 or 1.
        when (type) {
            2 -> {
                volumeAdjustLayout.visibility = visibility
            }

            3 -> {
                brightnessAdjustLayout.visibility = visibility
            }
        }
    }

    override fun onWarning(code: Int, msg: String) {
        // 10001 时 msg 为整数位置值
        if (code == VideoPlayerIjk.SEEK_HINT) {
            // msg must hold an integer here; String.toInt throws NumberFormatException otherwise.
            dlnaPosition = msg.toInt()
            SeekHintHelper.show(mContext, this, textureView, dlnaPosition, false)
        }
    }

    /**
     * 设置调节布局的级别
     *
     * @param type   类型：2 音量、3 亮度
     * @param level 百分比 0~100
     */
    @SuppressLint("SetTextI18n")
    private fun setAdjustLevel(type: Int, level: Int) {
        // The level drives the icon drawable's level, and the text shows it as a percent, for
        // example "50%".
        when (type) {
            2 -> {
                volumeImageView.setImageLevel(level)
                volumeTextView.text = level.toString() + "%"
            }

            3 -> {
                brightnessImageView.setImageLevel(level)
                brightnessTextView.text = level.toString() + "%"
            }
        }
    }

    /**
     * 设置控制条的显示状态
     *
     * @param headerVisibility   标题
     * @param actionsVisibility  底部控制条
     * @param lockVisibility     锁屏按钮
     */
    fun setControlsVisibility(
        headerVisibility: Int,
        actionsVisibility: Int,
        lockVisibility: Int,
    ) {
        // The lock button is shown only in fullscreen; in normal mode it is always hidden.
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            actionLock.visibility = lockVisibility
        } else {
            actionLock.visibility = GONE
        }
        //正常显示
        if (!locked) {
            // Header and controller change only when unlocked; the lock button above changes
            // either way.
            headerLayout.visibility = headerVisibility
            controllerLayout.visibility = actionsVisibility
        }

    }

    fun getCurrentPosition(): Long {
        var position: Long = 0
        // The player is asked only while PLAYING or PAUSE; other states, or an
        // IllegalStateException from the player, give 0.
        if (playerState == PlayState.STATE_PLAYING || playerState == PlayState.STATE_PAUSE) {
            try {
                position = videoPlayer!!.getPosition()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                return 0
            }
        }
        return position
    }

    fun getDuration(): Long {
        // Any exception gives 0, including the one from the !! when no player exists yet.
        var duration: Long = 0
        try {
            duration = videoPlayer!!.getDuration()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return duration
    }

    fun updateVideoViewSize() {
        // Needs both the video size and a texture view; otherwise the call does nothing.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return
        }
        if (textureView == null) {
            return
        }
        // Width defaults to the full screen width; height is the size saved by enterFullscreen, or
        // the texture's measured height if none is saved.
        var width = screenWidth
        var height = videoLayoutHeight
        if (height < 0) {
            height = textureView!!.measuredHeight
        }
        // Only portrait video narrows the width. Example: a 720x1280 video at height 600 gives
        // width 720*600/1280 = 337. Landscape video keeps the screen width.
        if (videoHeight > videoWidth) {
            width = videoWidth * height / videoHeight
        }
        val layoutParams = textureView!!.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        textureView!!.layoutParams = layoutParams
        AppLog.log("setVideoViewSize:width=$width,height=$height")

    }

    /** 播放中或暂停时定时刷新进度 */
    inner class ProgressTimerTask : java.util.TimerTask() {
        override fun run() {
            // The state check runs on the timer thread, while post moves the read and UI update
            // onto the main thread.
            if (playerState == PlayState.STATE_PLAYING || playerState == PlayState.STATE_PAUSE) {
                post {
                    val currentPosition = getCurrentPosition()
                    val duration = getDuration()
                    // Integer percent. Example: position 30000 of duration 120000 gives 25. A
                    // duration of 0 divides by 1 to avoid division by zero.
                    updateProgress(
                        (100 * currentPosition / (if (duration == 0L) 1L else duration)).toInt(),
                        currentPosition,
                        duration
                    )
                }
            }
        }
    }

    /** 延时隐藏控制栏 */
    inner class HideControlsTask : java.util.TimerTask() {
        override fun run() {
            // Runs on the timer thread; hideControlsDelayed posts the actual view change.
            hideControlsDelayed()
        }
    }

    /** 手势处理：单击切换控制栏，双击切换播放，全屏滑动调节音量、亮度 */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            downEvent: MotionEvent?,
            currentEvent: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {
            // Drags work only in fullscreen and when unlocked; every path returns false.
            if (locked || screen != ScreenMode.SCREEN_FULLSCREEN) return false
            val downX = downEvent?.x ?: return false
            // The mode is chosen on the first scroll event of a gesture and kept until ACTION_UP
            // resets it in onTouchEvent.
            when (scrollMode) {
                0 -> {
                    // A mostly horizontal drag picks mode 1, which no branch below handles, so it
                    // has no effect here.
                    if (abs(distanceX) >= abs(distanceY)) {
                        scrollMode = 1
                    } else {
                        // Example: with a width of 1000, a drag that starts past x 600 sets volume
                        // and one before x 400 sets brightness. Starting in the middle fifth keeps
                        // mode 0, so the next event decides again.
                        if (downX > videoViewLayout.width * 3.0 / 5.0) {
                            scrollMode = 2
                            setAdjustLayoutVisibility(2, VISIBLE)
                        } else if (downX < videoViewLayout.width * 2.0 / 5.0) {
                            scrollMode = 3
                            setAdjustLayoutVisibility(3, VISIBLE)
                        }
                    }
                }
                2 -> {
                    val maxVolume = VideoPlayerController.getInstance().getMaxVolume(mContext)
                    var volume = VideoPlayerController.getInstance().getVolume(mContext)
                    // GestureDetector's distanceY is previous minus current, so an upward drag is
                    // positive and raises the value. Each event moves it by one step, clamped to
                    // 0..max.
                    if (distanceY > 1.0f) {
                        if (volume < maxVolume) volume++
                    } else if (distanceY < -1.0f) {
                        if (volume > 0) volume--
                    }
                    VideoPlayerController.getInstance().setVolume(mContext, volume)
                    // For example, volume 15 of 15 is shown as 100%.
                    val progress = (volume.toFloat() / maxVolume.toFloat() * 100f).toInt()
                    setAdjustLevel(2, progress)
                }
                3 -> {
                    var brightness = VideoPlayerController.getInstance().getScreenBrightness(mContext)
                    if (distanceY > 1.0f) {
                        // Brightness is kept in 0..255; for example, 128 shows as 128/255*100 =
                        // 50%.
                        if (brightness < 255) brightness++
                    } else if (distanceY < -1.0f) {
                        if (brightness > 0) brightness--
                    }
                    VideoPlayerController.getInstance().setScreenBrightness(mContext, brightness)
                    val progress = (brightness.toFloat() / 255f * 100f).toInt()
                    setAdjustLevel(3, progress)
                }
                else -> {}
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Single taps show or hide the controls, except during splash playback.
            if (!isSplashPlayFlag()) toggleControls()
            return super.onSingleTapConfirmed(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Returns true so the double tap counts as handled even when nothing happens.
            if (!locked && !isSplashPlayFlag()) this@BaseVideoPlayer.togglePlay()
            return true
        }

        /**
         * Returning true on down makes onTouchEvent return true for ACTION_DOWN, so this view
         * keeps receiving the rest of the gesture.
         */
        override fun onDown(e: MotionEvent): Boolean = true
    }

    /** DLNA 状态变化广播，state 为 1 时显示 DLNA 布局 */
    inner class DLNAReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only state 1 acts, showing the cast layout; any other value is ignored.
            if (TextUtils.equals(intent.action, REQ_STATE_CHANGE)) {
                val state = intent.getIntExtra("state", 0)
                if (state == 1) {
                    showDlnaLayout()
                }
            }
        }
    }

    fun cancelProgressTimer() {
        // A cancelled Timer cannot schedule again, which is why startProgressTimer always creates
        // a new one.
        progressTimer?.cancel()
        progressTask?.cancel()
    }

    fun startProgressTimer() {
        AppLog.log("startProgressTimer:  [" + this.hashCode() + "] ")
        cancelProgressTimer()
        progressTimer = Timer()
        progressTask = ProgressTimerTask()
        // The first poll runs immediately, then every 300 ms.
        progressTimer!!.schedule(progressTask, 0, 300)
    }

    /** 重新创建播放器并开始播放当前视频 */
    fun startPlayback() {
        // Order: the UI goes to preparing, the old player is released, a new player gets the URL
        // and this listener, a new TextureView is attached, the title and poster are set, and the
        // controller is told.
        val bean = playBean ?: return
        if (TextUtils.isEmpty(bean.sourceUrl)) return
        // The old player is released and replaced with a new VideoPlayerIjk on every start.
        onStatePreparing()
        videoPlayer?.release()

        videoPlayer = VideoPlayerIjk(this)
        (videoPlayer as VideoPlayerIjk).setPlayUrl(bean.sourceUrl)
        (videoPlayer as VideoPlayerIjk).setPlayerListener(this)
        attachTextureView()
        setScreenPlay(bean)
        VideoPlayerController.getInstance().attachPlayer(mContext, this)
    }

    fun attachTextureView() {
        if (textureView != null) {
            videoViewLayout.removeView(textureView)
        }
        // A new TextureView is created on every start, using the application context.
        textureView = TextureView(context.applicationContext)
        // The player is the SurfaceTextureListener, so it receives the surface when the
        // TextureView becomes available.
        textureView!!.surfaceTextureListener = videoPlayer
        val playerLayoutFull = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        playerLayoutFull.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        videoViewLayout.addView(textureView, playerLayoutFull)
    }

    fun toggleControls() {
        // Shows everything and restarts the auto-hide timer when the controller is hidden;
        // otherwise hides everything. The visibility listener hears both cases.
        if (controllerLayout.visibility == GONE || controllerLayout.visibility == INVISIBLE) {
            setControlsVisibility(VISIBLE, VISIBLE, VISIBLE)
            onUiVisibleListener?.onVisibilityChanged(true)
            startHideTimer()
        } else {
            setControlsVisibility(GONE, GONE, GONE)
            onUiVisibleListener?.onVisibilityChanged(false)
        }
    }

    fun backPress(pageCanBack: Boolean = true): Boolean {
        // Returns true when the back press was handled here, so the caller should not handle it
        // again.
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
            return true
        }
        if (backStatus == CloseAction.BACK && pageCanBack) {
            var ctx: Context = mContext
            // A MutableContextWrapper is unwrapped one level to reach the activity.
            if (ctx is MutableContextWrapper) {
                ctx = ctx.baseContext
            }
            if (ctx is Activity) {
                VideoPlayerController.getInstance().detachPlayer(mContext)
                // FlutterBoost pages are popped through the router; plain activities are finished.
                if (ctx is FlutterBoostActivity) {
                    val router = FlutterBoostHolder.instance().router
                    router.popRoute()
                } else {
                    ctx.finish()
                }
                return true
            }
        }
        // false tells the caller to handle back itself.
        return false
    }

    fun unregisterDlnaReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch swallows it.
        try {
            if (dlnaReceiver != null) {
                mContext.unregisterReceiver(dlnaReceiver)
                dlnaReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPlayBean(bean: PlayBean?) {
        playBean = bean
        // The live, vertical and splash flags are copied from the bean; its isFullscreen value
        // drives splash mode.
        if (bean != null) {
            setLivePlay(bean.isLive)
            setVideoVertical(bean.isVertical)
            setSplashPlay(bean.isFullscreen)
        }
    }

    fun setPlayerScale(scale: ScaleSize = ScaleSize.SCALE_SIZE_100) {
        // Does nothing until the video size is known from onVideoSizeChanged.
        if (videoWidth <= 0 || videoHeight <= 0) return
        // Example: a 1920x1080 video with screenWidth 1080 at 75% gives height 810 and width
        // 1920*810/1080 = 1440. SCALE_SIZE_FULL uses the full screen dimensions, swapped for
        // landscape video.
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            var scaleValue = 1.0
            when (scale) {
                ScaleSize.SCALE_SIZE_FULL -> {
                    // The controller remembers the choice, so enterFullscreen reapplies it next
                    // time.
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_FULL)
                    scaleValue = -1.0
                }
                ScaleSize.SCALE_SIZE_75 -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_75)
                    scaleValue = 0.75
                }
                ScaleSize.SCALE_SIZE_50 -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_50)
                    scaleValue = 0.5
                }
                else -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_100)
                    scaleValue = 1.0
                }
            }
            val width: Int
            val height: Int
            if (isVertical) {
                if (scaleValue > 0) {
                    width = (screenWidth * scaleValue).toInt()
                    height = videoHeight * width / videoWidth
                } else {
                    width = screenWidth
                    height = screenHeight
                }
            } else {
                if (scaleValue > 0) {
                    height = (screenWidth * scaleValue).toInt()
                    width = videoWidth * height / videoHeight
                } else {
                    width = screenHeight
                    height = screenWidth
                }
            }
            textureView?.let { view ->
                var lp = view.layoutParams
                // Fresh params are made if the view has none yet.
                if (lp == null) {
                    lp = RelativeLayout.LayoutParams(width, height)
                }
                lp.width = width
                lp.height = height
                view.layoutParams = lp
                AppLog.log("setPlayerScale:width=$width,height=$height")
            }
        } else {
            // Outside fullscreen, the scale argument is ignored and the normal-size calculation is
            // used.
            updateVideoViewSize()
        }
    }

    open fun setScreenPlay(playBean: PlayBean) {
        // isLive and isSplashPlay are read here, so flag changes apply on the next startPlayback.
        headerTitle.text = playBean.title
        val picUrl = playBean.picUrl
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.display(mContext, picUrl, videoPoster)
            videoPoster.visibility = VISIBLE
        } else {
            videoPoster.visibility = GONE
        }
        if (isLive) {
            // INVISIBLE keeps the row's space while hiding the live stream's progress.
            progressLayout.visibility = INVISIBLE
        } else {
            progressLayout.visibility = VISIBLE
        }
        if (isSplashPlay) {
            setControlsVisibility(GONE, GONE, GONE)
            // Setting HIDDEN here stays in effect for later beans until setBackStatus is called
            // again.
            setBackStatus(CloseAction.HIDDEN)
            loadingIcon.visibility = GONE
        }
        setBackIcon()
    }

    fun setVideoUrl(url: String) {
        playBean = PlayBean(url)
        setPlayBean(playBean)
    }

    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTask?.cancel()
    }

    fun startHideTimer() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTask = HideControlsTask()
        // A single run after 2500 ms; each start cancels the previous one.
        hideTimer?.schedule(hideTask, 2500)
    }

    fun replayFromStart() {
        // The state goes to NORMAL before a fresh player is built.
        onStateNormal()
        startPlayback()
    }

    fun startPlayBean(bean: PlayBean?) {
        // Does nothing until a player exists, so it switches sources only after a first playback.
        if (videoPlayer == null || bean == null) return
        setPlayBean(bean)
        startPlayback()
    }

    fun setBackStatus(backStatus: CloseAction) {
        this.backStatus = backStatus
    }

    fun setPlayerListener(listener: PlayerListener2) {
        playerListener = listener
    }

    /**
     * setIsLive/setLivePlay, setIsSplashPlay/setSplashPlay and setIsVertical/setVideoVertical are
     * pairs that write the same fields.
     */
    fun setIsLive(isLive: Boolean) {
        this.isLive = isLive
    }

    fun setIsSplashPlay(isSplashPlay: Boolean) {
        this.isSplashPlay = isSplashPlay
    }

    fun setIsVertical(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    fun setLivePlay(isLive: Boolean) {
        this.isLive = isLive
    }

    fun setSplashPlay(isSplashPlay: Boolean) {
        this.isSplashPlay = isSplashPlay
    }

    fun setVideoVertical(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    /**
     * Touch 事件分发，抬起时隐藏调节布局，再交给手势检测
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // On release, the overlay for the current mode is hidden and the mode resets, so
                // the next drag chooses again.
                setAdjustLayoutVisibility(scrollMode, GONE)
                scrollMode = 0
            }
        }
        // The detector's result becomes this view's touch result; see onDown.
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Going fullscreen and back re-parents this view, which detaches it; the DLNA receiver and the
     * casting helper come back when it is attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again only if detach cleared the receiver.
        if (dlnaReceiver == null) registerDlnaReceiver()
        airPlayUtil?.start()
    }

    /**
     * 解除绑定时释放资源
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching, which includes re-parenting for fullscreen, unregisters the receiver and
        // stops the AirPlay helper.
        unregisterDlnaReceiver()
        airPlayUtil?.stop()
    }

    /**
     * 点击返回按钮
     */
    fun handleBackClick() {
        // Order: leave fullscreen, ignore tiny mode, detach and notify onPlayingChanged(true) for
        // CLOSE, otherwise fall through to backPress.
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
            return
        }
        if (screen == ScreenMode.SCREEN_TINY) {
            return
        }
        if (backStatus == CloseAction.CLOSE) {
            VideoPlayerController.getInstance().detachPlayer(mContext)
            if (playerListener != null) {
                playerListener!!.onPlayingChanged(true)
            }
            return
        }
        backPress()
    }

    /**
     * 点击全屏按钮
     */
    fun enterFullscreenIfAllowed() {
        // Fullscreen cannot be entered after playback has completed.
        if (playerState == PlayState.STATE_AUTO_COMPLETE) {
            return
        }
        if (screen != ScreenMode.SCREEN_FULLSCREEN) {
            enterFullscreen()
        }
    }

    /**
     * 隐藏控制面板（延迟回调）
     */
    private fun hideControlsDelayed() {
        // Controls stay up when idle, failed or completed. The listener is called on the timer
        // thread, and the view change is posted.
        if (playerState == PlayState.STATE_NORMAL || playerState == PlayState.STATE_ERROR || playerState == PlayState.STATE_AUTO_COMPLETE) {
            return
        }
        if (onUiVisibleListener != null) {
            onUiVisibleListener!!.onVisibilityChanged(false)
        }
        post { setControlsVisibility(GONE, GONE, GONE) }
    }

    override fun onError(code: Int, msg: String) {
        AppLog.log("onError $code - $msg")
        // The error state is set before reset, so reset keeps it instead of returning to NORMAL.
        onStateError(code, msg)
        reset()
    }

    override fun onCompletion() {

    }

    /**
     * 设置播放进度条的二次进度（用于缓冲）
     *
     * @param progress 进度值
     */
    override fun setBufferProgress(progress: Int) {
        // The secondary progress shows buffering on the same 0..100 scale as the bar.
        progressBar.setSecondaryProgress(progress)
    }


    /**
     * 进度条变化时的回调（用户拖动时实时显示时间）
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Drag preview: duration 120000 at progress 25 shows 30000 as the current time.
        if (fromUser) {
            val duration = getDuration()
            val currentPosition = duration * progress / 100
            currentTimeTextView.text = TimeFormatter.formatTime(currentPosition)
        }
    }

    /**
     * 开始拖动进度条
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        AppLog.log("Progress onStartTrackingTouch [" + this.hashCode() + "] ")
        // Polling stops during the drag, and every ancestor is told not to intercept, so scrolling
        // parents do not take the touch.
        cancelProgressTimer()
        var parent = this.parent

        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true)
            parent = parent.parent
        }
    }

    /**
     * 停止拖动进度条
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        AppLog.log("Progress onStopTrackingTouch [" + this.hashCode() + "] ")

        // Polling restarts and ancestors may intercept again.
        this.startProgressTimer()
        var parent = this.parent

        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false)
            parent = parent.parent
        }
        if ((this.playerState == PlayState.STATE_PLAYING
                    || this.playerState == PlayState.STATE_PAUSE)
        ) {
            // Example: progress 40 of duration 200000 seeks to 80000. pendingSeekProgress is set
            // before seeking so the next polls hold the thumb.
            val currentTimePosition = getDuration() * seekBar!!.progress / 100
            this.pendingSeekProgress = seekBar.progress
            videoPlayer?.seekTo(currentTimePosition)
            AppLog.log("Progress seekTo $currentTimePosition [${hashCode()}] ")
        }
    }



    /** 布局资源，子类可覆盖 */
    open val layoutRes: Int get() = R.layout.video_player_layout

    /** 竖屏判断 */
    fun isVerticalFlag(): Boolean = isVertical

    /** 当前是否全屏 */
    fun isFullscreen(): Boolean = screen == ScreenMode.SCREEN_FULLSCREEN

    /** 是否小窗播放 */
    fun isTiny(): Boolean = screen == ScreenMode.SCREEN_TINY

    /** 是否开屏视频播放 */
    fun isSplashPlayFlag(): Boolean = isSplashPlay

    /** 进入全屏 */
    open fun enterFullscreen() {
        // Does nothing when already fullscreen or in tiny mode.
        if (screen == ScreenMode.SCREEN_FULLSCREEN || screen == ScreenMode.SCREEN_TINY) {
            return
        }
        screen = ScreenMode.SCREEN_FULLSCREEN
        // Posts true on entering fullscreen; exitFullscreen posts false on the same channel.
        EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(true)
        val parent = this.parent as ViewGroup
        videoParent = parent
        // From here on, mContext is the parent's context.
        mContext = parent.context
        videoLayoutWidth = if (this.measuredWidth >= 0) this.measuredWidth else this.layoutParams.width
        videoLayoutHeight = if (this.measuredHeight >= 0) this.measuredHeight else this.layoutParams.height
        AppLog.log("showFullscreen [${hashCode()}]:videoLayoutWidth=$videoLayoutWidth,videoLayoutHeight=$videoLayoutHeight")
        // The view is detached from its parent before the helper shows it, since a view can have
        // only one parent.
        videoParent!!.removeView(this)
        fullScreenHelper.show(context, this)
        showHeader()
        // Reapplies the scale the controller last stored.
        setPlayerScale(VideoPlayerController.getInstance().getScaleSize())
        if (!isVertical) {
            // Landscape video turns the screen to sensor landscape; vertical video keeps the
            // orientation.
            ScreenUtils.setOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
        ScreenUtils.hideSystemUi(mContext)
    }

    /** 退出全屏 */
    open fun exitFullscreen() {
        // The view goes back to videoParent at the saved size, or fills the parent when no size
        // was saved.
        screen = ScreenMode.SCREEN_NORMAL
        EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(false)
        fullScreenHelper.hide(context, this)
        videoParent?.let { parent ->
            if (videoLayoutWidth >= 0 && videoLayoutHeight >= 0) {
                val lp = parent.layoutParams ?: ViewGroup.LayoutParams(videoLayoutWidth, videoLayoutHeight)
                lp.width = videoLayoutWidth
                lp.height = videoLayoutHeight
                parent.layoutParams = lp
                this.layoutParams.width = videoLayoutWidth
                this.layoutParams.height = videoLayoutHeight
                parent.addView(this, this.layoutParams)
                AppLog.log("showNormalScreen [${hashCode()}]:videoLayoutWidth=$videoLayoutWidth,videoLayoutHeight=$videoLayoutHeight")
            } else {
                parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        hideHeader()
        // The default scale outside fullscreen falls through to updateVideoViewSize.
        setPlayerScale()
        if (!isVertical) {
            ScreenUtils.setOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        ScreenUtils.showSystemUi(mContext)
    }

    /** 显示 DLNA 布局 */
    fun showDlnaLayout() {
        // The views are looked up on first use; if the layout has no DLNA view, the method returns
        // without pausing.
        if (dlnaLayout == null) {
            dlnaLayout = findViewById(R.id.dlna_layout)
            dlnaQuitView = findViewById(R.id.dlna_quit)
            if (dlnaLayout == null) return
            dlnaQuitView?.setOnClickListener { hideDlnaLayout() }
        }
        // Playback pauses while the cast layout is shown.
        togglePlayWhenPlaying()
        dlnaLayoutVisible = true
        dlnaLayout?.let { ViewUtils.show(it) }
    }

    /** 跳转到指定播放位置 */
    fun seekTo(timePosition: Long) {
        // Only the player seeks; the bar follows on the next poll.
        videoPlayer?.seekTo(timePosition)
    }



    /**
     * The action that registerDlnaReceiver filters on and DLNAReceiver checks.
     */
    companion object {
        /** DLNA 状态变化广播 action */
        private const val REQ_STATE_CHANGE = "android.hoge.dlna.state.change"
    }
}
