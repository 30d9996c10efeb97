package scan

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A QR code of [text], black on white. */
fun qrBitmap(text: String): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
    for (y in 0 until 240) for (x in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    return bitmap
}

fun plainBitmap(color: Int): Bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/**
 * Grants [permissions] on a device with a camera and opens the launcher page. Its timed tasks
 * (permission guide, ad, version check) are held back, so that only the scan pages show dialogs.
 */
fun home(vararg permissions: String): HomeActivity {
    val held = TestScheduler()
    RxJavaPlugins.setComputationSchedulerHandler { held }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*permissions)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
}

/** Creates the page of [type] that the app started last. */
fun <T : Activity> started(type: Class<T>): ActivityController<T> {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
        val intent = app.nextStartedActivity ?: throw AssertionError("${type.simpleName} not started")
        if (intent.component?.className == type.name) return Robolectric.buildActivity(type, intent).setup()
    }
}

/** Idles the main looper until [done], for up to 5 s of work on other threads. */
fun idleUntil(done: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(50)
    }
    fail("timed out")
}
