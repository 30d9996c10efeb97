package com.zenbefen.android.lib_hogeview.view.player

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_hogeview.R
import util.DisplayUtils

/**
 * Row of player action buttons (icon with an optional label). Each button carries its menu
 * item's view id, so a click handler tells them apart by id.
 */
class ActionMenuView(context: Context) : LinearLayout(context) {
    private val items = mutableMapOf<MenuItem, TextView>()
    private var onMenuClick: ((View) -> Unit)? = null

    /** The actions, with the view id of their button. */
    enum class MenuItem(val viewId: Int) {
        MENU_VOLUME(R.id.player_action_volume),
        MENU_FULLSCREEN(R.id.player_action_full_screen),
        MENU_BRIGHT(R.id.player_action_bright),
        MENU_SCREEN(R.id.player_action_screen),
        MENU_SPEED(R.id.player_action_speed)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /** Adds a button; padding and leftRightMargin are in dp. */
    fun addItem(item: MenuItem, iconRes: Int, text: String = "", padding: Int = 10, leftRightMargin: Int = 8) {
        val button = TextView(context)
        button.id = item.viewId
        button.text = text
        button.setTextColor(ContextCompat.getColor(context, R.color.player_menu_text))
        button.gravity = Gravity.CENTER_VERTICAL
        button.compoundDrawablePadding = DisplayUtils.dp(4)
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
        val paddingPx = DisplayUtils.dp(padding)
        button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        button.setOnClickListener { onMenuClick?.invoke(it) }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.marginStart = DisplayUtils.dp(leftRightMargin)
        params.marginEnd = DisplayUtils.dp(leftRightMargin)
        items[item]?.let { removeView(it) }
        items[item] = button
        addView(button, params)
    }

    fun setItemIcon(item: MenuItem, iconRes: Int) {
        items[item]?.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    fun setOnMenuClick(listener: (View) -> Unit) {
        onMenuClick = listener
    }
}
