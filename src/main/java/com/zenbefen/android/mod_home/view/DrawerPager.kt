package com.zenbefen.android.mod_home.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import jc.DrawerAction

/**
 * The home page's pager: its children are the pages, one shown at a time. Pages within
 * [offScreenPageLimit] of the current one stay laid out but hidden; farther ones are gone. A
 * horizontal fling turns the page while [isUserInputEnabled].
 */
class DrawerPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isUserInputEnabled = true

    var offScreenPageLimit = 1
        set(value) {
            field = value
            showPages()
        }

    var currentItem = 0
        private set

    private val flings = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (Math.abs(velocityX) <= Math.abs(velocityY)) return false
            setCurrentItem(currentItem + if (velocityX < 0) 1 else -1, true)
            return true
        }
    })

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isUserInputEnabled && flings.onTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean =
        isUserInputEnabled && flings.onTouchEvent(event) || super.onTouchEvent(event)

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        showPages()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        showPages()
    }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        if (childCount == 0) return
        currentItem = item.coerceIn(0, childCount - 1)
        showPages()
        if (smoothScroll) {
            getChildAt(currentItem).apply {
                alpha = 0f
                animate().alpha(1f).start()
            }
        }
    }

    /** Slides the open drawer out to its side; the page stays in place for the next time. */
    fun closeDrawer(action: DrawerAction) {
        val drawer = getChildAt(currentItem) ?: return
        val side = if (action == DrawerAction.LEFT_CLOSE) -1 else 1
        drawer.animate().translationX(side * width.toFloat()).withEndAction { drawer.translationX = 0f }.start()
    }

    private fun showPages() {
        if (childCount > 0 && currentItem >= childCount) currentItem = childCount - 1
        for (i in 0 until childCount) {
            val distance = Math.abs(i - currentItem)
            getChildAt(i).visibility = when {
                distance == 0 -> View.VISIBLE
                distance <= offScreenPageLimit -> View.INVISIBLE
                else -> View.GONE
            }
        }
    }
}
