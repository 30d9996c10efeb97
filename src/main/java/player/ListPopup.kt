/*
 * Builds the panel anew from items, selected and listener on each show, so call setItems and
 * setListener before show; setItems after show changes nothing until the panel is dismissed and
 * shown again. setSelected works both ways: it restyles the rows of the panel already built and
 * records the index used for the next build. dismiss only drops the window, so the next show makes
 * a new PopupWindow and new rows.
 */
package player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_hogeview.R
import popup.PopupOptions
import util.DisplayUtils
import utils.ScreenUtils

/**
 * Full-height list panel at the screen's end edge for the player's choice menus (speed, picture
 * size); the selected row is highlighted.
 */
class ListPopup {
    private var items: List<String> = emptyList()
    private var listener: ListPopupItemListener? = null
    /**
     * -1 equals no row index, so no row is highlighted until setSelected runs.
     */
    private var selected = -1
    private var popupWindow: PopupWindow? = null
    /**
     * The rows of the latest panel; setSelected restyles these in place, so the highlight moves
     * without rebuilding the panel.
     */
    private var rows = mutableListOf<TextView>()

    interface ListPopupItemListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setItems(items: List<String>) {
        this.items = items
    }

    fun setListener(listener: ListPopupItemListener) {
        this.listener = listener
    }

    fun setSelected(position: Int) {
        selected = position
        // An index outside the rows highlights nothing. For example setSelected(1) with three rows
        // gives row 1 the selected color and rows 0 and 2 the plain text color.
        rows.forEachIndexed { index, row -> styleRow(row, index == position) }
    }

    /** Shows the panel over the activity that context belongs to. */
    fun show(context: Context) {
        val activity = ScreenUtils.getActivity(context) ?: return
        // A second show while the panel is up returns at once, so the panel keeps its old rows.
        if (popupWindow?.isShowing == true) return
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.gravity = Gravity.CENTER
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.player_menu_background))
        rows = mutableListOf()
        items.forEachIndexed { index, label ->
            val row = TextView(context)
            row.text = label
            row.gravity = Gravity.CENTER
            val padding = DisplayUtils.dp(12)
            row.setPadding(padding * 2, padding, padding * 2, padding)
            styleRow(row, index == selected)
            // The listener is read at click time, so a later setListener still takes effect; a
            // click does not dismiss the panel.
            row.setOnClickListener { listener?.onItemClick(it, index) }
            rows.add(row)
            list.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The width wraps the widest row and the height fills the screen; focusable is true so the
        // panel takes touches and keys.
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popup.isOutsideTouchable = true
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Turns off clipping, so the panel may reach past the screen edges.
        PopupOptions().attach(popupWindow = popup)
        popupWindow = popup
        popup.showAtLocation(activity.window.decorView, Gravity.END, 0, 0)
    }

    fun dismiss() {
        popupWindow?.dismiss()
        // Clearing the reference lets the next show pass the isShowing check and build a new
        // window.
        popupWindow = null
    }

    private fun styleRow(row: TextView, isSelected: Boolean) {
        val colorRes = if (isSelected) R.color.player_menu_selected else R.color.player_menu_text
        row.setTextColor(ContextCompat.getColor(row.context, colorRes))
    }
}
