/*
 * Launches HomeActivity and checks the jobs it starts: the delayed permission guide, advertisement
 * and update prompts, gray theming, the drawer-closing event with its main-page animation overlay,
 * and the double back press to exit. RxJava's computation scheduler is a TestScheduler per test,
 * and the io scheduler is the trampoline, so delays advance only when a test moves time. A
 * MockWebServer answers the version check and the advertisement image. After each test,
 * RxJavaPlugins are reset and the server is shut down.
 */
package home

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import app.common.CommonMethods
import app.common.UrlUtils
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_home.activity.HomeActivity
import dc.PermissionState
import dc.PermissionType
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import player.ScreenMode
import player.VideoPlayerController
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import zb.EventBus
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

/** The launcher HomeActivity and its jobs. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val timers = TestScheduler()
    private val server = MockWebServer()
    /**
     * The version check body is read when each request arrives, so calling update() after serve()
     * still changes the answer.
     */
    private var version = ""

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        server.shutdown()
    }

    /**
     * Starts from the package's launch intent, as the launcher would.
     */
    private fun launch(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        // 20 seconds in nanoseconds. The loop idles the main looper and sleeps 20 ms between
        // checks, and the final assert makes a timeout fail the test.
        val end = System.nanoTime() + 20_000_000_000
        while (!done() && System.nanoTime() < end) { idle(); Thread.sleep(20) }
        assertTrue(done())
    }

    /**
     * The delayed prompts run on RxJava timers, here each test's own TestScheduler, subscribed at
     * once (the io scheduler is the trampoline): no timer of an earlier test fires in a later one.
     */
    @Before
    fun holdTimers() {
        RxJavaPlugins.setComputationSchedulerHandler { timers }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /** The server plays the APIs. */
    private fun serve(popup: Boolean) {
        server.dispatcher = object : Dispatcher() {
            // Paths under /ad get a PNG content type with a tiny body; every other path gets the
            // current version body.
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/ad")) MockResponse().setHeader("Content-Type", "image/png").setBody("png")
                else MockResponse().setBody(version)
        }
        server.start()
        AppFramework.updateConfig("main", app.assets.open("configs/main.json").reader().readText()
            .replace("http://api-dev.example/version/check", server.url("/version").toString()))
        // With popup, the advertisement config names the server's /ad URL; otherwise it is an
        // empty object.
        AppFramework.updateConfig("advertisement", if (popup) """{"popup":{"url":"${server.url("/ad")}"}}""" else "{}")
        // Reports notifications as disabled, the state under which the first test expects the
        // permission guide.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
    }

    private fun update(mode: String) {
        // is_update 1 asks for an update. The mode is force or optional, and the download URL
        // points at the server.
        version = """{"error_code":200,"result":{"is_update":"1","upgrade_mode":"$mode","download_url":"${server.url("/app.apk")}"}}"""
    }

    @Test
    fun promptsComeAtOneThreeAndSixSeconds() {
        serve(popup = true)
        update("force")
        val home = launch()
        // At 1 s, the permission guide shows and stores the app's version code, after which the
        // guide is no longer due.
        timers.advanceTimeBy(1, SECONDS)
        idle()
        assertNotNull(home.supportFragmentManager.findFragmentByTag("PermissionGuide"))
        assertEquals(UrlUtils.getVersionCode(app).toString(), SpUtils.getString("notification_version_code"))
        assertFalse(AppFramework.shouldShowPermissionGuide(PermissionType.notification))

        // Two more seconds make 3 s: the advertisement is fetched, cached as HomeAd.png and shown.
        timers.advanceTimeBy(2, SECONDS)
        waitFor { home.supportFragmentManager.findFragmentByTag("Advertisement") != null }
        assertTrue(File(AppFramework.getAdvertisementCachePath(), "HomeAd.png").isFile)

        // Three more seconds make 6 s, and the update dialog appears.
        timers.advanceTimeBy(3, SECONDS)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.download) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // A forced update has no close button and ignores back. Download opens the URL in a viewer
        // while the dialog stays up.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.close)!!.visibility)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        dialog.findViewById<View>(R.id.download)!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun noPopupNoUpdateNoGuideShowNothing() {
        serve(popup = false)
        version = """{"error_code":200,"result":{"is_update":"0"}}"""
        PermissionState.disableGuide()
        val home = launch()
        timers.advanceTimeBy(6, SECONDS)
        // Even with nothing to show, the version check is made once.
        waitFor { server.requestCount == 1 }
        // The short sleep and idle let any late prompt land before the test checks that none did.
        Thread.sleep(200)
        idle()
        assertEquals("/version", server.takeRequest().path!!.substringBefore('?'))
        assertTrue(home.supportFragmentManager.fragments.isEmpty())
        assertNull(ShadowDialog.getLatestDialog())

        // Not forced: the dialog closes, and download closes it.
        update("optional")
        // An optional update is checked directly rather than through the timers. Its dialog has a
        // close button, and download dismisses it.
        CommonMethods.checkAppUpdate(home)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.download) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.close)!!.visibility)
        dialog.findViewById<View>(R.id.download)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun grayOnlyForMainTabWithoutGlobal() {
        // Each pair is spliced into the validRange JSON; the first, for example, makes {"global":
        // 0, "mainTab": 1}. Only that one turns gray, which shows up as a hardware layer on the
        // decor view.
        for ((range, gray) in listOf("0, \"mainTab\": 1" to true, "1, \"mainTab\": 1" to false, "0, \"mainTab\": 0" to false)) {
            AppFramework.updateConfig("theme", """{"type": "GRAY", "validRange": {"global": $range}}""")
            assertEquals(gray, launch().window.decorView.layerType == View.LAYER_TYPE_HARDWARE)
        }
    }

    @Test
    fun closeDrawerEventAndMainPageAnimation() {
        val themeDir = File(app.filesDir, "style/theme/image").apply { mkdirs() }
        File(themeDir, "main_page.pag").writeText("pag")
        // Points the config path at the style directory that holds theme/image/main_page.pag, so
        // the main-page animation is found.
        SpUtils.putString(AppFramework.CONFIG_PATH_KEY, File(app.filesDir, "style").path)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        // Counts the window views that are PAG animation views.
        val overlays = { WindowManagerGlobal.getInstance().windowViews.count { it is PAGView } }
        // After create alone, the animation overlay is shown; once the activity is started,
        // resumed and visible, the overlay is removed.
        assertEquals(1, overlays())
        val home = controller.start().resume().visible().get()
        idle()
        assertEquals(0, overlays())

        // The drawer is on: left drawer, main page, right drawer; the event returns to the main page.
        val pager = home.binding.pager
        val bus = EventBus.get("EventCloseDrawer", Boolean::class.java, null)
        // Pages 0 and 2 are the drawers. Posting true returns the pager to page 1, and the event's
        // value is cleared afterwards.
        for (page in listOf(0, 2)) {
            pager.setCurrentItem(page, false)
            bus.post(true)
            assertEquals(1, pager.currentItem)
            assertEquals(View.VISIBLE, home.binding.mainPage.visibility)
            assertNull(bus.value)
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val home = launch()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // A fullscreen video takes the first press.
        val player = BaseVideoPlayer(home).also { home.binding.mainPage.addView(it) }
        VideoPlayerController.getInstance().attachPlayer(home, player)
        player.enterFullscreen()
        // This press only returns the player to normal mode and shows no toast; the two toasts
        // counted later come from the next two presses.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(ScreenMode.SCREEN_NORMAL, player.screen)
        VideoPlayerController.getInstance().detachPlayer(home)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // Waits past two seconds, so the next press counts as a first press again and shows a
        // second toast.
        Thread.sleep(2100)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        idle()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(app.getString(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program),
            ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        // A press right after the last toast finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }
}
