/*
 * Main screen for the /home/default route, built on a data-bound MVVM base with a view pager the
 * user cannot swipe. onCreate applies a gray look when the theme config asks for it on the main
 * tab, listens for drawer-close events, plays an optional theme animation over the window, defers
 * the update check, advertisement download and notification permission guide, and starts a
 * PageHelper that onDestroy stops. The advertisement flow saves a downloaded file under the cache
 * path and shows it in a dialog. Exiting by the back key needs a second press within
 * backExitInterval.
 */
package com.zenbefen.android.mod_home.activity

import logging.AppLog
import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import utils.ToastUtils
import cc.TaskDescriptionHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_home.R
import dc.PermissionState
import dc.PermissionType
import jc.DrawerAction
import od.BindingKeys
import org.libpag.PAGFile
import org.libpag.PAGView
import app.common.CommonMethods
import app.common.DelayedTask
import app.common.UrlUtils
import rd.HomeBinding
import player.VideoPlayerController
import td.PageHelper
import va.AdvertisementDialog
import va.PermissionGuideDialog
import vc.DownloadManager
import vc.Observer
import vc.RequestSource
import vc.Transformer
import wc.DownloadCallback
import wc.DownloadRequest
import wd.HomeViewModel
import okhttp3.ResponseBody
import zb.EventBus
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

@Route(path = "/home/default")
class HomeActivity : BaseMvvmActivity<HomeBinding, HomeViewModel>() {
    private val TAG = HomeActivity::class.java.simpleName

    /**
     * Time of the last back press that showed the exit hint; zero means none yet, so the first
     * press always shows the hint.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Milliseconds, compared against differences of System.currentTimeMillis in onKeyDown.
     */
    private val backExitInterval = 2000

    private var pageHelper: PageHelper? = null

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun getBindingVariable(): Map<Int, Any> {
        return mapOf(
            BindingKeys.viewModel to mViewModel
        )
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun bindViewModel() {
        super.bindViewModel()
        // Attaches this activity to the view model after the base class has done its own binding.
        mViewModel.attach(this)
    }

    override fun registerFramework() {
        super.registerFramework()
        AppFramework.register(this)
    }

    override fun initView() {
        binding.pager.apply {
            // Swipes are disabled, so pages change only from code such as setCurrentItem in the
            // drawer handler.
            isUserInputEnabled = false
            offScreenPageLimit = 3
        }
    }

    fun observeAdvertisementData() {
        // Each emission with a popup url starts a new download; an emission without one is
        // ignored.
        AppFramework.getAdvertisementLiveData()
            .observe(this) { advertisementBean ->
                val url = advertisementBean?.popup?.url
                if (url == null) {
                    return@observe
                }

                val savePath = AppFramework.getAdvertisementCachePath()
                DownloadManager.download(
                    DownloadRequest(url, isCancelable = true),
                    DownloadCallback(
                        clazz = File::class.java,
                        transformer = object : Transformer<Any, File>() {
                            override fun apply(t: Any): File {
                                // The raw transfer object is cast to an OkHttp ResponseBody, so
                                // any other type here throws ClassCastException.
                                val body = t as ResponseBody
                                val mediaType = body.contentType()
                                val dir = File(savePath)
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                val name = "HomeAd"
                                // "HomeAd" has no dot, so whenever mediaType is non-null the file
                                // becomes "HomeAd.<mediaType.subtype>"; otherwise it is plain
                                // "HomeAd".
                                val file = if (mediaType != null && !"HomeAd".contains(".")) {
                                    File(dir, "$name." + mediaType.subtype)
                                } else {
                                    File(dir, "HomeAd")
                                }
                                AppLog.info("ConfigCenter", "download: " + file.absoluteFile)
                                // Copies the body in 1024-byte chunks until read returns -1; use
                                // closes both streams even when a read or write throws, and
                                // FileOutputStream overwrites any earlier file of the same name.
                                BufferedInputStream(body.byteStream()).use { bis ->
                                    BufferedOutputStream(FileOutputStream(file)).use { bos ->
                                        val by = ByteArray(1024)
                                        var len = -1
                                        while (bis.read(by).also { len = it } != -1) {
                                            bos.write(by, 0, len)
                                        }
                                    }
                                }
                                return file
                            }
                        },
                        observer = object : Observer<File> {
                            override fun onSubscribe() {
                                AppLog.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                            }

                            override fun onNext(t: File) {
                                AppLog.debug("ConfigCenter", "downloadWithUrl -- onNext")
                                // Each file delivered here is shown through showAdvertisement
                                // using its path.
                                showAdvertisement(t.path)
                            }

                            override fun onError(e: Throwable) {
                                AppLog.debug("ConfigCenter", "downloadWithUrl -- onError： $e")
                            }

                            override fun onComplete() {
                                AppLog.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                            }
                        },
                        cachePath = savePath,
                        cacheFileName = "HomeAd"
                    ),
                    RequestSource.Network
                )
            }
    }

    fun showAdvertisement(filePath: String) {
        val dialog = AdvertisementDialog(filePath)
        // DialogFragment.show commits a fragment transaction, which throws IllegalStateException
        // once the activity state has been saved.
        try {
            dialog.show(supportFragmentManager, "Advertisement")
        } catch (e: IllegalStateException) {
            // the dialog is simply not shown
        }
    }

    fun showMainPageAnimation() {
        val themConfig = AppFramework.getThemeConfig()
        val themeFolder = AppFramework.getThemeFolder()

        // Nothing plays unless a theme config and a non-empty theme folder both exist and the
        // config names a main page animation.
        if (themConfig == null || TextUtils.isEmpty(themeFolder)) {
            return
        }
        val animationFile = themConfig.animation.mainPage
        if (animationFile.isNullOrEmpty()) {
            return
        }

        // The file is read from <themeFolder>/image/<mainPage>; for example a folder t and a name
        // a.pag give t/image/a.pag.
        val pagFile = PAGFile.Load("$themeFolder${File.separator}image${File.separator}${themConfig.animation.mainPage}")
        val pagView = PAGView(this).apply {
            layoutParams = ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            composition = pagFile
        }

        val windowManager = windowManager

        // Full-screen overlay window: FLAG_NOT_FOCUSABLE leaves key input, including the back key,
        // with the activity, FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows
        // behind it, and RGBA_8888 gives it an alpha channel.
        val pagParams = WindowManager.LayoutParams().apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            format = PixelFormat.RGBA_8888
        }

        windowManager.addView(pagView, pagParams)
        // The overlay removes itself when the animation ends or is cancelled; start, repeat and
        // frame updates are ignored.
        pagView.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(view: PAGView?) {}

            override fun onAnimationEnd(view: PAGView?) {
                windowManager.removeView(pagView)
            }

            override fun onAnimationCancel(view: PAGView?) {
                windowManager.removeView(pagView)
            }

            override fun onAnimationRepeat(view: PAGView?) {}

            override fun onAnimationUpdate(view: PAGView?) {}
        })
        pagView.play()
    }

    fun showPermissionGuide(type: PermissionType) {
        // Both the global guide switch and the per-type check in AppFramework must allow the
        // guide.
        if (PermissionState.isGuideDisabled()) {
            return
        }
        if (!AppFramework.shouldShowPermissionGuide(type)) {
            return
        }
        val dialog = PermissionGuideDialog(type)
        try {
            dialog.show(supportFragmentManager, "PermissionGuide")

            // Runs only if show did not throw; stores the current version code under a key such as
            // notification_version_code.
            val request =
                DownloadRequest(type.toString() + "_version_code", value = UrlUtils.getVersionCode(this))
            DownloadManager.save(
                request
            )
        } catch (e: IllegalStateException) {
            // the dialog is simply not shown
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val themeConfig = AppFramework.getThemeConfig()
        // Gray is applied here only when the type is GRAY, global is not 1 and mainTab is 1; for
        // example global 0 with mainTab 1 grays the decor view, while global 1 skips it.
        if (themeConfig != null && themeConfig.type == "GRAY" && themeConfig.validRange != null) {
            val global = themeConfig.validRange?.global
            if (global == null || global != 1) {
                val mainTab = themeConfig.validRange?.mainTab
                if (mainTab != null && mainTab == 1) {
                    TaskDescriptionHolder.applyGray(window.decorView)
                }
            }
        }

        // Acts only on a true value from EventCloseDrawer; null and false return early.
        val bus = EventBus.get("EventCloseDrawer", Boolean::class.java, null)
        bus.observe(this) { value ->
            if (value == null || !value) {
                return@observe
            }
            val vp = binding.pager
            val currentItem = vp.currentItem
            val opened = mViewModel.drawerState.value?.isOpened ?: false
            // Target page is 1 when the view model reports the drawer open, else 0; for example
            // with the drawer closed and page 2 showing, RIGHT_CLOSE is sent and the pager scrolls
            // to 0, while on page 0 with it open LEFT_CLOSE is sent and it moves to 1.
            val targetItem = if (opened) 1 else 0
            if (currentItem != targetItem) {
                if (currentItem == 0) {
                    binding.pager.closeDrawer(DrawerAction.LEFT_CLOSE)
                } else {
                    binding.pager.closeDrawer(DrawerAction.RIGHT_CLOSE)
                }
                vp.setCurrentItem(targetItem, true)
            }
            // Clears the event so a stored true is not handled again; the null emission this
            // causes returns early.
            bus.value = null
        }

        // The update check, advertisement observation and permission guide are each deferred
        // through their own DelayedTask, with delays of 6000, 3000 and 1000.
        DelayedTask().schedule({
            CommonMethods.checkAppUpdate(this)
        }, 6000)

        showMainPageAnimation()

        DelayedTask().schedule({
            observeAdvertisementData()
        }, 3000)
        DelayedTask().schedule({
            showPermissionGuide(PermissionType.notification)
        }, 1000)

        pageHelper = PageHelper(this).apply {
            start()
        }
    }

    override fun onDestroy() {
        // The helper is stopped before the base class tears the activity down.
        pageHelper?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {

            // The video player gets the key first; if it handles it, no hint is shown and the
            // timer is left unchanged.
            if (VideoPlayerController.getInstance().handleBackPressed(false)) return true
            // Example: a press at 10000 with the last at 0 shows the hint and stores 10000; a
            // press at 11500 is 1500 later, not over 2000, so the app exits. Both branches consume
            // the event.
            if (System.currentTimeMillis() - lastBackPressTime > backExitInterval) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.show(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program)
            } else {
                UrlUtils.exitApp(this)
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }
}
