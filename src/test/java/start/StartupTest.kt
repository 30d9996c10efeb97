/*
 * Checks the Application's startup chain. Creating the Application runs the initializers: the
 * config center loads the "main" config, FlutterBoost becomes ready and the bridge registers
 * getHMASMarkInfo. The statistics and MTJ setup are held back until privacy is agreed. After
 * setAgreed(true), a looper idle lets the held initializers run, so tracking succeeds and
 * StatService has its key and authorization. Last, the manifest's launcher intent must resolve to
 * HomeActivity, and that activity must show its pager.
 */
package start

import android.os.Looper
import bc.StatisticManager
import com.idlefish.flutterboost.FlutterBoost
import bridge.HogeWebViewClient
import com.baidu.mobstat.StatService
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Application runs the initializers, holds the privacy-gated ones, then the launcher opens. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun initializersRunAndHomeShows() {
        // Getting the Application makes Robolectric create it, which is what runs the initializers
        // checked below.
        val app = RuntimeEnvironment.getApplication()
        // ConfigCenterInitializer loaded the configs; the initializers that depend on it ran.
        assertTrue(AppFramework.getConfigs().containsKey("main"))
        assertTrue(FlutterBoost.instance().isReady())
        assertTrue(HogeWebViewClient.getInstance().getMethodMap().containsKey("getHMASMarkInfo"))
        // Privacy not agreed yet: neither the statistics SDK nor MTJ is set up.
        assertFalse(StatisticManager.track("{\"event\":\"early\"}"))
        assertNull(StatService.appKey)

        AppFramework.setAgreed(true)
        // The held initializers run from the main looper, so the assertions after this only hold
        // once the queue is drained.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(StatisticManager.track("{\"event\":\"start\"}"))
        assertEquals("yanbian-mtj-key", StatService.appKey)
        assertTrue(StatService.isAuthorized)

        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Pins the manifest's launcher entry to HomeActivity. A change to the launcher in the
        // manifest fails here before the activity is built.
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertNotNull(home.findViewById(R.id.pager))
        assertTrue(home.window.decorView.isShown)
    }
}
