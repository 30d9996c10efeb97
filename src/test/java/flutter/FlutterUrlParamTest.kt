/*
 * Starts HogeFlutterActivity with no url_param, and with a url_param holding only hmas_page_sign.
 * Finishing either page must use the slide-out-right close animation.
 */
package flutter

import android.content.Intent
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.yanbian.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A container started without url_param (or without its custom parameters) closes as push. */
@RunWith(RobolectricTestRunner::class)
class FlutterUrlParamTest {
    @Test
    fun missingUrlParamUsesPush() {
        val intents = listOf(
            Intent(RuntimeEnvironment.getApplication(), HogeFlutterActivity::class.java),
            Intent(RuntimeEnvironment.getApplication(), HogeFlutterActivity::class.java)
                .putExtra("url_param", hashMapOf("hmas_page_sign" to "news")),
        )
        for (intent in intents) {
            // Each intent builds a fresh page, and finish() alone sets the exit animation checked
            // next.
            val page = Robolectric.buildActivity(HogeFlutterActivity::class.java, intent).setup().get()
            page.finish()
            assertEquals(R.anim.hmas_slide_out_right, shadowOf(page).pendingTransitionExitAnimationResourceId)
        }
    }
}
