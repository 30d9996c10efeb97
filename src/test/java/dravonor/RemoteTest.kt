/*
 * Checks that expand method calls travel through the bound HooService, and that a dropped
 * connection is rebound before a pending call is answered. It also checks that a pinned shortcut
 * routes its outLink to HomeActivity. Robolectric's shadow is told which binder to return for the
 * service intent, so binding resolves inside the test process.
 */
package dravonor

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.core.content.pm.ShortcutManagerCompat
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_architecture.framework.HooService
import com.zenbefen.android.mod_home.activity.HomeActivity
import com.zenbefen.hoosdk.framework.HooSDK
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.SpUtils

/** Calls over the app's HooService once bound, and the shortcut a mini-program pins. */
@RunWith(RobolectricTestRunner::class)
class RemoteTest {
    @Test
    fun callsGoOverTheServiceAndRebindAfterDisconnect() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.android.hoge.action.HooService").setPackage(app.packageName)
        // The binder comes from a real service instance that Robolectric creates, and it is handed
        // back for this intent.
        val binder = Robolectric.buildService(HooService::class.java).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, HooService::class.java), binder)
        SpUtils.putString("flutter.hmas_userInfo", "{\"member_mobile\":\"138\"}")
        val answers = mutableListOf<String>()

        // The bound callback and the getMobile answer both arrive only after the main looper runs.
        DravoNorFunctionUtil.bindHooService { answers += "bound" }
        shadowOf(Looper.getMainLooper()).idle()
        HooSDK.getInstance().callExpandMethod("getMobile", "{}") { answers += it }
        assertEquals(listOf("bound", "138"), answers)

        val connection = shadowOf(app).boundServiceConnections.last()
        // Simulates the service going away; the next call must wait for a new bind.
        connection.onServiceDisconnected(ComponentName(app, HooService::class.java))
        HooSDK.getInstance().callExpandMethod("getMobile", "{}") { answers += it }
        assertEquals(2, answers.size) // waits for the new connection
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("bound", "138", "138"), answers)
        // A second connection was bound for the rebind.
        assertEquals(2, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun shortcutOpensTheOutLink() {
        // io work runs at once on the calling thread, so the shortcut is pinned before the checks.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // An empty argument pins nothing: single() below needs exactly one pinned shortcut.
        DravoNorFunctionUtil.createShortCut(activity, "")
        DravoNorFunctionUtil.createShortCut(activity, "{\"name\":\"News\",\"outLink_android\":\"popRoot\"}")
        val pinned = ShortcutManagerCompat.getShortcuts(activity, ShortcutManagerCompat.FLAG_MATCH_PINNED).single()
        assertEquals("News", pinned.shortLabel)
        // Starting the shortcut's route activity with the pinned intent follows outLink popRoot to
        // HomeActivity.
        val shortcut = Robolectric.buildActivity(ShortcutRouteActivity::class.java, pinned.intent).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(shortcut).nextStartedActivity.component!!.className)
    }
}
