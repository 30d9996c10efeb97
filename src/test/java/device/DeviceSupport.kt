package device
// CommonMethods' device features: the tests play the user and the system.

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.UtilsTransActivity4MainProcess
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

val app get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A screen on top (blankj and the picker keep statics of earlier tests). */
fun screen(): FragmentActivity {
    com.blankj.utilcode.util.Utils.init(app)
    com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.set(null, -1000L)
    return Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
}

fun <T> call(block: suspend () -> T): Deferred<T> = GlobalScope.async(Dispatchers.Unconfined) { block() }
    .also { if (it.isCompleted) it.getCompletionExceptionOrNull()?.let { e -> throw e } }

fun started() = idle().let { generateSequence { shadowOf(app).nextStartedActivity }.toList() }

fun picker() = SelectorProviders.getInstance().selectorConfig?.onResultCallListener

/** The user picks [media], or cancels (null). */
fun pick(media: List<LocalMedia>?) = if (media == null) picker()!!.onCancel() else picker()!!.onResult(ArrayList(media))

fun media(p: String, n: String = "a.png", s: Long = 0, m: String = "image/png") = LocalMedia().apply { path = p; fileName = n; size = s; mimeType = m }

/**
 * The system's permission screen: [rationale] shows the app's dialog, agreed (or, with [dismiss],
 * sent away with back); then grant or refuse. Gives the screen.
 */
fun answer(grant: Boolean, rationale: Boolean = false, dismiss: Boolean = false): Activity {
    val intent = started().first { it.component?.className?.startsWith("com.blankj") == true }
    if (rationale) app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!
        .forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
    val screen = Robolectric.buildActivity(UtilsTransActivity4MainProcess::class.java, intent).setup().get()
    if (dismiss) return screen.also { ShadowAlertDialog.getLatestAlertDialog()!!.cancel(); idle() }
    if (rationale) ShadowAlertDialog.getLatestAlertDialog()!!.getButton(BUTTON_POSITIVE).performClick()
    idle()
    val asked = shadowOf(screen).lastRequestedPermission!!
    val perms = asked.requestedPermissions
    if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
    screen.onRequestPermissionsResult(asked.requestCode, perms, IntArray(perms.size) { if (grant) 0 else -1 })
    idle()
    return screen
}

fun waitFor(check: () -> Boolean): Boolean {
    repeat(400) { idle(); if (check()) return true; Thread.sleep(50) }
    return false
}
