package viewext

import android.view.View

/** Hides the view (GONE) when [condition] holds, shows it otherwise. */
fun View.goneIf(condition: Boolean) {
    visibility = if (condition) View.GONE else View.VISIBLE
}
