package helper

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.R
import util.TimeFormatter

/**
 * Shows the position playback moved to ("已跳转至 01:23") in the middle of the player while the
 * video surface is there; unless persistent, the hint goes away after two seconds.
 */
object SeekHintHelper {
    private const val HIDE_DELAY = 2000L

    fun show(context: Context, container: ViewGroup, surface: View?, position: Int, persistent: Boolean) {
        if (surface == null || surface.parent == null) return
        var hint = container.findViewById<TextView>(R.id.player_seek_hint)
        if (hint == null) {
            hint = TextView(context)
            hint.id = R.id.player_seek_hint
            hint.setTextColor(Color.WHITE)
            hint.setBackgroundResource(R.drawable.player_seek_hint_background)
            val padding = (8 * context.resources.displayMetrics.density).toInt()
            hint.setPadding(padding * 2, padding, padding * 2, padding)
            container.addView(hint, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        hint.text = context.getString(R.string.player_seek_hint, TimeFormatter.formatTime(position.toLong()))
        hint.visibility = View.VISIBLE
        // A new hint replaces the pending hide of the previous one.
        (hint.tag as? Runnable)?.let { hint.removeCallbacks(it) }
        hint.tag = null
        if (!persistent) {
            val shown = hint
            val hide = Runnable { container.removeView(shown) }
            shown.tag = hide
            shown.postDelayed(hide, HIDE_DELAY)
        }
    }
}
