/*
 * Extends the base video player with two rows of action buttons. A compact row shows while the
 * header is hidden, and a labelled row shows with the header when not vertical. onViewInflated
 * builds both rows, prepares the layout params that move the progress bar, and routes the rows'
 * clicks through handleClick. handleClick opens volume or brightness seekbar popups, or the speed
 * and scale list menus. Each popup or menu is created on first use, kept in a field for reuse, and
 * preset from the controller or the player's current value before showing. setScreenPlay sets up
 * the header's more and TV buttons from a PlayBean.
 */
package player

import airplay.AirPlaySupport
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import com.zenbefen.android.lib_hogeview.view.player.VerticalSeekbar
import popup.PopupOptions
import util.DisplayUtils
import util.ViewUtils

/**
 * @description 扩展的播放器
 */
class ExtendedVideoPlayer(context: Context) : BaseVideoPlayer(context) {
    private lateinit var playerHeaderMenuTv: ImageView
    private lateinit var headerMenuMore: ImageView
    /**
     * Compact row, visible while the header is hidden; hideHeader and showHeader toggle it against
     * fullScreenActions.
     */
    private lateinit var smallScreenActions: ActionMenuView
    lateinit var fullScreenActions: ActionMenuView
    /**
     * The two layout params are swapped onto progressLayout by showHeader and hideHeader; both are
     * built once in initLayoutParams.
     */
    private lateinit var smallScreenParams: RelativeLayout.LayoutParams
    private lateinit var fullScreenParams: RelativeLayout.LayoutParams

    /**
     * True from the start to the end of a finger drag on the volume seekbar; brightnessTracking
     * does the same for the brightness seekbar.
     */
    private var volumeTracking: Boolean = false
    private var brightnessTracking: Boolean = false
    /**
     * Null until the first volume click, then reused; brightnessPopup follows the same lazy
     * pattern.
     */
    private var volumePopup: PlayerPopup? = null
    /**
     * Assigned only in initVolumeDialog, so touching it before the first volume click throws
     * UninitializedPropertyAccessException; mDialogBrightProgress has the same rule with
     * initBrightnessDialog.
     */
    private lateinit var mDialogVolumeProgressBar: VerticalSeekbar
    private var brightnessPopup: PlayerPopup? = null
    private lateinit var mDialogBrightProgress: VerticalSeekbar
    /**
     * Built on first use, then kept with its listener; scaleMenu works the same way.
     */
    private var speedMenu: ListPopup? = null
    private var scaleMenu: ListPopup? = null
    /**
     * Read by onViewInflated to decide which buttons each row gets.
     */
    private lateinit var smallScreenMenus: Array<ActionMenuView.MenuItem>
    private lateinit var fullScreenMenus: Array<ActionMenuView.MenuItem>
    /**
     * Starts as an empty LinkedHashMap, so the more button's data keeps insertion order; only
     * bindMoreMenu and setScreenPlay replace it.
     */
    var moreLink: Map<String, Any> = LinkedHashMap()
        private set

    override val layoutRes: Int get() {
        return R.layout.video_player_layout
    }

    override fun onViewInflated(rootView: View) {
        headerMenuMore = findViewById(R.id.player_header_menu_more)!!
        playerHeaderMenuTv = findViewById(R.id.player_header_menu_tv)!!
        // The compact row gets only volume and fullscreen, while the full-screen row adds
        // brightness, scale and speed.
        smallScreenMenus = arrayOf(
                ActionMenuView.MenuItem.MENU_VOLUME,
                ActionMenuView.MenuItem.MENU_FULLSCREEN
        )
        fullScreenMenus = arrayOf(
                ActionMenuView.MenuItem.MENU_VOLUME,
                ActionMenuView.MenuItem.MENU_BRIGHT,
                ActionMenuView.MenuItem.MENU_SCREEN,
                ActionMenuView.MenuItem.MENU_SPEED
        )
        smallScreenActions = ActionMenuView(context)
        addMenuItems(smallScreenActions, smallScreenMenus)
        fullScreenActions = ActionMenuView(context)
        // The third argument switches addMenuItems to larger padding and margins and to text
        // labels.
        addMenuItems(fullScreenActions, fullScreenMenus, true)
        // The compact row starts visible and the full-screen row starts gone, matching a hidden
        // header until showHeader runs.
        smallScreenActions.let {
            it.visibility = View.VISIBLE
            actionsLayout.addView(it)
        }
        fullScreenActions.let {
            it.visibility = View.GONE
            actionsLayout.addView(it)
        }

        // Params must exist before showHeader or hideHeader assign them to progressLayout.
        initLayoutParams()

        setMenuClickListeners()
    }

    fun setFullScreenMenus(menus: Array<ActionMenuView.MenuItem>) {
        fullScreenMenus = menus
    }

    fun setSmallScreenMenus(menus: Array<ActionMenuView.MenuItem>) {
        smallScreenMenus = menus
    }

    private fun initLayoutParams() {
        // Full-screen placement stretches the progress bar across the width, just above the play
        // control, 15dp over it.
        fullScreenParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        fullScreenParams.addRule(RelativeLayout.ABOVE, R.id.player_controller_play)
        fullScreenParams.bottomMargin = DisplayUtils.dp(15)

        // Compact placement puts the progress bar on the play control's row, between the play
        // control and the actions area, with no bottom margin.
        smallScreenParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        smallScreenParams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.START_OF, R.id.player_controller_actions)
        smallScreenParams.addRule(RelativeLayout.END_OF, R.id.player_controller_play)
        smallScreenParams.bottomMargin = 0
    }

    private fun setMenuClickListeners() {
        // Both rows share one handler, so a button with the same id behaves the same in either
        // row.
        smallScreenActions.setOnMenuClick{ view: View? ->
            handleClick(view)
        }
        fullScreenActions.setOnMenuClick { view ->
            handleClick(view)
        }
    }

    override fun handleClick(view: View?) {
        // The base handling runs first; this class then adds behaviour by view id. A null view
        // matches no branch.
        super.handleClick(view)
        when (view?.id) {
            R.id.player_action_volume -> showVolumePopup(view!!)
            R.id.player_action_bright -> showBrightnessPopup(view!!)
            R.id.player_action_speed -> showSpeedPopup()
            R.id.player_action_screen -> showScalePopup()
        }
    }

    fun bindMoreMenu(link: MutableMap<String, Any>, action: () -> Unit) {
        // Stores the map as given; a later setScreenPlay overwrites it with the PlayBean's own
        // map.
        moreLink = link

        headerMenuMore.setOnClickListener {
            action.invoke()
        }
    }

    override fun showHeader() {
        super.showHeader()
        smallScreenActions.visibility = View.GONE
        // In vertical mode both rows stay hidden while the header shows, and progressLayout keeps
        // whatever params it last had.
        if (isVerticalFlag()) {
            fullScreenActions.visibility = View.GONE
        } else {
            fullScreenActions.visibility = View.VISIBLE
            // Moves the progress bar above the play control so it sits over the labelled
            // full-screen row.
            progressLayout.layoutParams = fullScreenParams
        }
    }

    override fun hideHeader() {
        super.hideHeader()
        smallScreenActions.visibility = View.VISIBLE
        fullScreenActions.visibility = View.GONE
        // Restores the progress bar to the compact row beside the play control.
        progressLayout.layoutParams = smallScreenParams
    }

    private fun showBrightnessPopup(view: View) {
        // Read before the popup is built, so the seekbar is preset with the brightness current at
        // click time.
        val brightnessPercent = VideoPlayerController.getInstance().getScreenBrightness(mContext)
        if (brightnessPopup == null) {
            initBrightnessDialog()
        }
        val popup = brightnessPopup!!
        if (!popup.isShowing) {
            val xy = IntArray(2)
            view.getLocationOnScreen(xy)
            brightnessPopup?.let { bP ->
                val x = xy[0] - (bP.width - view.width) / 2
                val y = xy[1]
                bP.showAtLocation(view, Gravity.NO_GRAVITY, x, y - bP.height)
            }

            popup.showAtLocation(view, Gravity.TOP, 0, 0)
        }
        // Posted rather than set directly, so the progress is applied after the show call returns,
        // on the seekbar's message queue.
        mDialogBrightProgress.post {
            mDialogBrightProgress.setProgress(brightnessPercent)
        }
    }

    private fun showVolumePopup(view: View) {
        // The current system volume is read each time, so the seekbar reflects changes made
        // elsewhere since the last opening.
        val volume: Int = VideoPlayerController.getInstance().getVolume(mContext)
        if (volumePopup == null) {
            initVolumeDialog()
        }
        val popup = volumePopup!!
        if (!popup.isShowing) {
            val xy = IntArray(2)
            view.getLocationOnScreen(xy)
            volumePopup?.let { bP ->
                val x = xy[0] - (bP.width - view.width) / 2
                val y = xy[1]
                bP.showAtLocation(view, Gravity.NO_GRAVITY, x, y - bP.height)
            }

            popup.showAtLocation(view, Gravity.TOP, 0, 0)
        }
        // Because the listener ignores fromUser, this setProgress also calls setVolume and
        // updateVolumeIcon when the value differs from the bar's previous one.
        mDialogVolumeProgressBar.post {
            mDialogVolumeProgressBar.setProgress(volume)
        }
    }

    private fun showSpeedPopup() {
        if (speedMenu == null) {
            speedMenu = ListPopup()
            // List order defines the positions used in onItemClick and getSpeedSelectPos; the two
            // must change together.
            speedMenu!!.setItems(listOf("2.0x", "1.5x", "1.25x", "1.0x", "0.75x"))
            speedMenu!!.setListener(object : ListPopup.ListPopupItemListener {
                override fun onItemClick(view: View, position: Int) {
                    when (position) {
                        0 -> {
                            videoPlayer?.setSpeed(2.0f)
                        }
                        1 -> {
                            videoPlayer?.setSpeed(1.5f)
                        }
                        2 -> {
                            videoPlayer?.setSpeed(1.25f)
                        }
                        3 -> {
                            videoPlayer?.setSpeed(1.0f)
                        }
                        4 -> {
                            videoPlayer?.setSpeed(0.75f)
                        }
                    }
                    // Marks the picked row so reopening the menu shows it, even before
                    // getSpeedSelectPos runs again.
                    speedMenu!!.setSelected(position)
                    speedMenu!!.dismiss()
                }
            })
        }
        // Reselects from the player's actual speed on every opening, since the speed can change
        // outside this menu.
        speedMenu!!.setSelected(getSpeedSelectPos())
        speedMenu!!.show(mContext)
    }

    private fun showScalePopup() {
        if (scaleMenu == null) {
            scaleMenu = ListPopup()
            // Positions 0 to 3 map to SCALE_SIZE_50, 75, 100 and FULL, matching getScreenScalePos.
            scaleMenu!!.setItems(listOf<String>("50%", "75%", "100%", "满屏"))
            scaleMenu!!.setListener(object : ListPopup.ListPopupItemListener {
                override fun onItemClick(view: View, position: Int) {
                    when (position) {
                        0 -> {
                            setPlayerScale(ScaleSize.SCALE_SIZE_50)
                        }
                        1 -> {
                            setPlayerScale(ScaleSize.SCALE_SIZE_75)
                        }
                        2 -> {
                            setPlayerScale(ScaleSize.SCALE_SIZE_100)
                        }
                        3 -> {
                            setPlayerScale(ScaleSize.SCALE_SIZE_FULL)
                        }
                    }
                    scaleMenu!!.setSelected(position)
                    scaleMenu!!.dismiss()
                }
            })
        }
        // Reselects from the controller's current scale each time the menu opens.
        scaleMenu!!.setSelected(getScreenScalePos())
        scaleMenu!!.show(mContext)
    }

    fun updateVolumeIcon(progress: Int) {
        // Zero or any negative value counts as muted. Both rows are updated so the icon stays
        // correct after switching between compact and full screen.
        if (progress <= 0) {
            smallScreenActions.setItemIcon(ActionMenuView.MenuItem.MENU_VOLUME, R.drawable.player_icon_mute)
            fullScreenActions.setItemIcon(
                    ActionMenuView.MenuItem.MENU_VOLUME,
                    R.drawable.player_icon_mute
            )
        } else {
            smallScreenActions.setItemIcon(ActionMenuView.MenuItem.MENU_VOLUME, R.drawable.player_icon_volume)
            fullScreenActions.setItemIcon(
                    ActionMenuView.MenuItem.MENU_VOLUME,
                    R.drawable.player_icon_volume
            )
        }
    }

    /**
     * Popup for the seekbar dialogs, closed by touching outside it.
     */
    inner class PlayerPopup(context: Context, contentView: View, width: Int, height: Int) :
            PopupWindow(context) {
        init {
            // A negative size becomes WRAP_CONTENT: a width of -1 is not kept as MATCH_PARENT but
            // turned into wrap content.
            val realHeight = if (height < 0) RelativeLayout.LayoutParams.WRAP_CONTENT else height
            this.height = realHeight
            val realWidth = if (width < 0) RelativeLayout.LayoutParams.WRAP_CONTENT else width
            this.width = realWidth
            isOutsideTouchable = true
            isFocusable = true
            // A transparent background keeps the popup's own frame invisible, so only the inflated
            // seekbar layout is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(contentView)
            PopupOptions().attach(popupWindow = this)
        }
    }

    /**
     * 初始化音量对话框
     */
    @SuppressLint("InflateParams")
    private fun initVolumeDialog() {
        val contentView =
                LayoutInflater.from(mContext).inflate(R.layout.player_dialog_seekbar, null)
        mDialogVolumeProgressBar = contentView.findViewById<VerticalSeekbar>(R.id.dialog_seekbar)!!
        // Uses the shared thumb drawable so the volume and brightness seekbars look alike.
        mDialogVolumeProgressBar.thumb = ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        volumePopup = PlayerPopup(
                mContext,
                contentView,
                DisplayUtils.dp(38),
                DisplayUtils.dp(126)
        )
        // The bar's range runs from 0 to the controller's maximum volume, so progress values pass
        // straight to setVolume without scaling.
        mDialogVolumeProgressBar.max = VideoPlayerController.getInstance().getMaxVolume(mContext)
        mDialogVolumeProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The icon is refreshed before the volume is applied, so dragging to 0 switches
                // both rows to the mute icon.
                updateVolumeIcon(progress)
                VideoPlayerController.getInstance().setVolume(mContext, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                volumeTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                volumeTracking = false
            }
        })
    }

    private fun addMenuItems(menuActions:ActionMenuView, menus: Array<ActionMenuView.MenuItem>, isFullScreen: Boolean = false) {
        // An empty array adds nothing and leaves the row with no buttons.
        if (menus.isNotEmpty()) {
            // Full-screen rows use padding 14 and margin 15, compact rows use 10 and 8.
            val padding = if(isFullScreen) 14 else 10
            val leftRightMargin = if(isFullScreen) 15 else 8
            for (item in menus) {
                when (item) {
                    ActionMenuView.MenuItem.MENU_VOLUME ->
                        menuActions.addItem(
                                item,
                                R.drawable.player_icon_volume,
                                if(isFullScreen) "音量" else "",
                                padding = padding,
                                leftRightMargin = leftRightMargin
                        )
                    // Fullscreen gets no label in either row; items not handled by this when are
                    // skipped silently.
                    ActionMenuView.MenuItem.MENU_FULLSCREEN ->
                        menuActions.addItem(
                                item,
                                R.drawable.player_icon_full_screen,
                                padding = padding,
                                leftRightMargin = leftRightMargin
                        )
                    ActionMenuView.MenuItem.MENU_BRIGHT ->
                        menuActions.addItem(
                                item,
                                R.drawable.player_icon_light,
                                if(isFullScreen) "亮度" else "",
                                padding = padding,
                                leftRightMargin = leftRightMargin
                        )
                    ActionMenuView.MenuItem.MENU_SCREEN ->
                        menuActions.addItem(
                                item,
                                R.drawable.player_icon_screen,
                                if(isFullScreen) "画面尺寸" else "",
                                padding = padding,
                                leftRightMargin = leftRightMargin
                        )
                    ActionMenuView.MenuItem.MENU_SPEED ->
                        menuActions.addItem(
                                item,
                                R.drawable.player_icon_speed,
                                if(isFullScreen) "倍速" else "",
                                padding = padding,
                                leftRightMargin = leftRightMargin
                        )
                    else -> {
                    }
                }
            }
        }
    }

    private fun getSpeedSelectPos(): Int {
        // Uses exact float equality, so a speed such as 1.1f, or a null player, falls to the else
        // branch and selects position 3, the 1.0x row. A speed of 1.5f gives position 1.
        return when(videoPlayer?.getSpeed()) {
            2.0f -> {
                0
            }
            1.5f -> {
                1
            }
            1.25f -> {
                2
            }
            1.0f -> {
                3
            }
            0.75f -> {
                4
            }
            else -> {
                3
            }
        }
    }


    /**
     * 初始化触摸屏幕亮度对话框
     */
    @SuppressLint("InflateParams")
    private fun initBrightnessDialog() {
        val contentView =
                LayoutInflater.from(mContext).inflate(R.layout.player_dialog_seekbar, null)
        mDialogBrightProgress = contentView.findViewById(R.id.dialog_seekbar)!!
        mDialogBrightProgress.thumb = ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        brightnessPopup = PlayerPopup(
                mContext,
                contentView,
                DisplayUtils.dp(38),
                DisplayUtils.dp(126)
        )
        // Brightness progress runs from 0 to 255 and goes to setScreenBrightness unchanged.
        mDialogBrightProgress.max = 255
        mDialogBrightProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Applies every change, including the preset from showBrightnessPopup, to the screen
            // brightness.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                VideoPlayerController.getInstance().setScreenBrightness(mContext, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                brightnessTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                brightnessTracking = false
            }
        })
    }

    override fun hideDlnaLayout() {
        // Releases the AirPlay helper before the base hides the DLNA layout; a null helper is
        // skipped.
        airPlayUtil?.release()
        super.hideDlnaLayout()
    }

    override fun setScreenPlay(playBean: PlayBean) {
        super.setScreenPlay(playBean)
        // Each new PlayBean replaces any map set earlier through bindMoreMenu.
        moreLink = playBean.moreLink
        // The more button is visible only when the new map has at least one entry.
        if (moreLink.isNotEmpty()) {
            headerMenuMore.visibility = View.VISIBLE
        } else {
            headerMenuMore.visibility = View.GONE
        }
        // The TV button needs both the bean's flag and platform AirPlay support; otherwise it is
        // hidden.
        if(playBean.isSupportTv && AirPlaySupport.isSupported()) {
            ViewUtils.show(playerHeaderMenuTv)
            playerHeaderMenuTv.setOnClickListener {
                // The listener captures this PlayBean, so it plays this bean's sourceUrl until
                // setScreenPlay runs again.
                airPlayUtil?.play(playBean.sourceUrl)
            }
        } else {
            ViewUtils.hide(playerHeaderMenuTv)
        }
    }

    /**
     * 播放器画面尺寸 选中的索引
     */
    private fun getScreenScalePos(): Int {
        // Positions follow the scale menu's order: 50% is 0, 75% is 1, 100% is 2, full is 3. Any
        // other value selects 2, the 100% row.
        return when (VideoPlayerController.getInstance().getScaleSize()) {
            ScaleSize.SCALE_SIZE_100 -> {
                2
            }
            ScaleSize.SCALE_SIZE_50 -> {
                0
            }
            ScaleSize.SCALE_SIZE_75 -> {
                1
            }
            ScaleSize.SCALE_SIZE_FULL -> {
                3
            }
            else -> {
                2
            }
        }
    }
}
