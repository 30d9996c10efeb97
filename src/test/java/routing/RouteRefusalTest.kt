package routing

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import router.Router

/** Routes that no page takes are refused by Router.open. */
@RunWith(RobolectricTestRunner::class)
class RouteRefusalTest {
    @Test
    fun refusals() {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearNextStartedActivities()
        // A path no page declares, a malformed query, a sign without a page, web links, and
        // an other scheme that no app opens: all refused, nothing opens.
        assertFalse(Router.open("hmas://scan/nothing", home))
        assertFalse(Router.open("hmas://scan/records?a=%zz", home))
        assertFalse(Router.open("unknownsign", home))
        assertFalse(Router.open("https://example.org/a", home))
        assertFalse(Router.open("hooh5://page", home))
        app.checkActivities(true)
        assertFalse(Router.open("noapp://x", home))
        assertNull(app.nextStartedActivity)
    }
}
