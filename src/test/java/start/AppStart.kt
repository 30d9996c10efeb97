/*
 * Launches the app the way the system would and prints what its first screen shows. Robolectric
 * builds the Application from the manifest, the launcher intent gives the activity class, and the
 * activity is driven to the resumed state. The main looper then runs posted work for a while.
 * Finally the view tree is walked from the window's decor view, printing one line per visible
 * view.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The start command: Robolectric creates the Application from the manifest, the launcher activity
 * opens as the system would open it, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The launcher intent is null when the manifest declares no launcher activity, so the !!
        // fails the test at once in that case.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Advances the paused main looper by 7 seconds and runs every task due in that window, so
        // delayed posts from startup have run before the tree is printed.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        println("== ${context.javaClass.name} started ${activity.javaClass.name} ==")
        print(activity.window.decorView, "")
    }

    /**
     * Prints one line per view: class simple name, then "#entry" when the id resolves, then the
     * quoted text of a non-empty TextView. Each level of children is indented two more spaces, for
     * example "FrameLayout #content" followed by "  TextView \"Hi\"".
     */
    private fun print(view: View, indent: String) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids with no resource entry, such as generated ids, so a
        // failed lookup prints the view without an id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
