/*
 * Resizes an Activity's content view so that it stays above the soft keyboard. attach builds an
 * instance, which registers a global layout listener on the first child of android.R.id.content.
 * The listener holds the instance, records the view's height on the first layout and calls
 * adjustHeight on every layout.
 */
package app.common

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class SoftKeyboardAdjuster private constructor(activity: Activity) {
    private val contentView: View
    private val contentParams: FrameLayout.LayoutParams
    private var originalHeight = 0

    private var bottomOffset = 0
    private var lastVisibleBottom = 0
    private var firstLayout = true

    init {
        // The content root must be a FrameLayout whose child has FrameLayout.LayoutParams, because
        // otherwise these casts throw.
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        contentView = content.getChildAt(0)
        contentView.getViewTreeObserver()
            .addOnGlobalLayoutListener {
                if (firstLayout) {
                    originalHeight = contentView.height
                    firstLayout = false
                }
                adjustHeight()
            }
        contentParams = contentView.getLayoutParams() as FrameLayout.LayoutParams
    }

    private fun getVisibleBottom(): Int {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }

    private fun adjustHeight() {
        val currentBottom = getVisibleBottom()
        // Skipping an unchanged bottom stops the requestLayout below from resizing again on the
        // layout pass it triggers.
        if (currentBottom != lastVisibleBottom) {
            val screenHeight = contentView.rootView.height
            val keyboardHeight = screenHeight - currentBottom
            // For example, a root height of 2000 and a visible bottom of 1200 give a keyboard
            // height of 800. That is above 500, so the height becomes 1200 plus bottomOffset. A
            // bottom of 1900 gives 100, which restores originalHeight.
            if (keyboardHeight > screenHeight / 4) {
                // 键盘弹出，高度设为可见区域高度（加上偏移）
                contentParams.height = screenHeight - keyboardHeight + bottomOffset
            } else {
                // 键盘收起，恢复原高度
                contentParams.height = originalHeight
            }
            contentView.requestLayout()
            lastVisibleBottom = currentBottom
        }
    }


    companion object {
        fun attach(activity: Activity) {
            SoftKeyboardAdjuster(activity)
        }
    }
}
