/*
 * Shared helpers for the scan tests. They build 240×240 bitmaps, plain or carrying a QR code, and
 * launch HomeActivity with chosen permissions and a camera feature. They also find and create a
 * started page of a given class and advance the main looper. idleUntil combines looper idling with
 * real sleeps, so work on other threads can finish.
 */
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
import java.time.Duration

/**
 * Starts from a white bitmap and paints each dark module of the encoded matrix black; matrix[x, y]
 * is true for dark modules.
 */
fun qrBitmap(text: String): Bitmap = plainBitmap(Color.WHITE).apply {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    for (y in 0 until 240) for (x in 0 until 240) if (matrix[x, y]) setPixel(x, y, Color.BLACK)
}

/**
 * ARGB_8888 filled with one color, for example all black for the low-light frames.
 */
fun plainBitmap(color: Int): Bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** Opens the launcher page on a device with a camera; its timed tasks (guide, ad, update) are held. */
fun home(vararg permissions: String) {
    // This TestScheduler is never advanced, so anything HomeActivity delays on the computation
    // scheduler never fires. The handler stays set for the rest of the test.
    val held = TestScheduler()
    RxJavaPlugins.setComputationSchedulerHandler { held }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*permissions)
    // Reports a camera so the scan path does not reject the device.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

/** Creates the page of [type] that the app started. */
fun <T : Activity> started(type: Class<T>) = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .first { it.component?.className == type.name }
    .let { Robolectric.buildActivity(type, it).setup() }

/**
 * Each call runs 20 ms of main-looper time.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/** Idles the main looper until [done], for up to 20 s. */
fun idleUntil(done: () -> Boolean) {
    // Up to 400 rounds of idle plus a 50 ms real sleep, roughly 20 s. The sleep gives background
    // threads wall-clock time.
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
    fail("timed out")
}
