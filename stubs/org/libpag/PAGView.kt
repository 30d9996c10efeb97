// Stand-in for libpag's org.libpag.PAGView (the PAG renderer is not served here).
package org.libpag

import android.content.Context
import android.view.View

/**
 * Plays a [PAGFile]. The stand-in draws nothing: play() reports the start, and the animation ends
 * on the next main-loop turn, so the listeners' end path runs.
 */
class PAGView(context: Context) : View(context) {

    interface PAGViewListener {
        fun onAnimationStart(view: PAGView?)
        fun onAnimationEnd(view: PAGView?)
        fun onAnimationCancel(view: PAGView?)
        fun onAnimationRepeat(view: PAGView?)
        fun onAnimationUpdate(view: PAGView?)
    }

    var composition: PAGFile? = null

    private val listeners = mutableListOf<PAGViewListener>()

    private var playing = false

    fun addListener(listener: PAGViewListener) {
        listeners.add(listener)
    }

    fun play() {
        if (playing) return
        playing = true
        listeners.toList().forEach { it.onAnimationStart(this) }
        post {
            listeners.toList().forEach { it.onAnimationUpdate(this) }
            playing = false
            listeners.toList().forEach { it.onAnimationEnd(this) }
        }
    }
}
