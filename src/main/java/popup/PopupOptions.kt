package popup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * Window options of the player's overlays: popups may reach past the screen edges (no clipping),
 * and show/hide put a view full-screen over the activity's content and take it off again.
 */
class PopupOptions {
    fun attach(popupWindow: PopupWindow) {
        popupWindow.isClippingEnabled = false
    }

    /** Adds view full-screen on top of the activity's content; nothing happens without an activity. */
    fun show(context: Context, view: View) {
        val content = findActivity(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Takes view off the screen it was shown on. */
    fun hide(context: Context, view: View) {
        val content = findActivity(context)?.findViewById<ViewGroup>(android.R.id.content)
        val parent = view.parent as? ViewGroup ?: return
        if (content == null || parent == content) parent.removeView(view)
    }

    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
