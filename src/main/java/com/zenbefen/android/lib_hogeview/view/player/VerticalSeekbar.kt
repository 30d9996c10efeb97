/*
 * Turns a horizontal SeekBar upright by swapping width and height in measurement and sizing,
 * rotating the canvas when drawing, and computing progress from the touch's y itself. onTouchEvent
 * replaces SeekBar's own touch handling and calls the listener copy from
 * setOnSeekBarChangeListener for start and stop tracking.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * SeekBar drawn and dragged bottom to top: the bottom is 0 and the top is max.
 */
class VerticalSeekbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle,
) : SeekBar(context, attrs, defStyleAttr) {
    /**
     * Copy of the listener, so onTouchEvent can call the tracking callbacks itself.
     */
    private var changeListener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        changeListener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The superclass sees swapped sizes, so its track runs along the view's height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A view given 40 wide by 300 tall measures as a 300-wide bar, then reports 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(c: Canvas) {
        // After the rotation, translating by -height puts the bar's start at the bottom and its
        // end at the top.
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Moves the thumb, which the rotated layout does not do by itself.
        onSizeChanged(width, height, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar returns false, so the touch goes to other views.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                changeListener?.onStartTrackingTouch(this)
                trackTouch(event)
            }
            MotionEvent.ACTION_MOVE -> trackTouch(event)
            MotionEvent.ACTION_UP -> {
                trackTouch(event)
                isPressed = false
                changeListener?.onStopTrackingTouch(this)
            }
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                changeListener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun trackTouch(event: MotionEvent) {
        // No size yet means no progress can be worked out.
        if (height <= 0) return
        // With max 100 and height 200, y = 50 gives 100 - 25 = 75; a y above the top gives more
        // than max, which coerceIn clamps.
        val value = max - (max * event.y / height).toInt()
        progress = value.coerceIn(0, max)
    }
}
