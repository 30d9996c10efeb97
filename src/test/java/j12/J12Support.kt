package j12

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.UtilsTransActivity4MainProcess
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.app.AlertDialog
import android.content.DialogInterface

val app get() = RuntimeEnvironment.getApplication()

/** A screen on top; blankj and the picker keep statics from an earlier test's app and clock. */
fun screen(): Activity {
    com.blankj.utilcode.util.Utils.init(app)
    com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, -1000L)
    return Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
}

/** Runs [block] on the test thread until it suspends; it resumes where the test answers it. */
fun <T> call(block: suspend () -> T): Deferred<T> = idleFor(1000).let { GlobalScope.async(Dispatchers.Unconfined) { block() } }
    .also { if (it.isCompleted) it.getCompletionExceptionOrNull()?.let { e -> throw e } }

/** Lets [ms] pass (the picker ignores a second open within 600 ms). */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** The activities started since the last look, the picker's and the permission screen's included. */
fun started(): List<Intent> = shadowOf(Looper.getMainLooper()).idle().let { generateSequence { shadowOf(app).nextStartedActivity }.toList() }

/** Plays the user in the picker the app opened: picks [media], or cancels when null. */
fun pick(media: List<LocalMedia>?) {
    val listener = SelectorProviders.getInstance().selectorConfig.onResultCallListener
    if (media == null) listener.onCancel() else listener.onResult(ArrayList(media))
}

/** The result listener of the picker opened last. */
fun picker(): Any? = SelectorProviders.getInstance().selectorConfig?.onResultCallListener

fun media(path: String, name: String, size: Long, mime: String) = LocalMedia().apply {
    this.path = path; fileName = name; this.size = size; mimeType = mime
}

/**
 * Plays the system's permission screen that blankj PermissionUtils started ([intent]): with
 * [rationale] the system says a rationale is due and the app's dialog is agreed ([agree]); then the
 * user grants or refuses what the app requested.
 */
fun answer(intent: Intent, grant: Boolean, rationale: Boolean = false, agree: Boolean = true): UtilsTransActivity {
    val ctl = Robolectric.buildActivity(UtilsTransActivity4MainProcess::class.java, intent)
    val declared = listOf("CAMERA", "RECORD_AUDIO", "CALL_PHONE", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
        "READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO").map { "android.permission.$it" }
    if (rationale) declared.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
    val activity = ctl.setup().get()
    if (rationale) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        dialog.getButton(if (agree) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        if (!agree) return activity
    }
    val asked = shadowOf(activity).lastRequestedPermission!!
    if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions) else shadowOf(app).denyPermissions(*asked.requestedPermissions)
    val result = IntArray(asked.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, result)
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The permission screen blankj started, or null. */
fun permissionScreen(intents: List<Intent>): Intent? =
    intents.firstOrNull { it.component?.className?.startsWith("com.blankj.utilcode") == true }

/** Waits (bounded) for work on other threads while the main looper runs. */
fun waitFor(check: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return true
        Thread.sleep(50)
    }
    return false
}
