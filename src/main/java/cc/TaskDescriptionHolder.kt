package cc

import android.app.ActivityManager
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

/**
 * The gray theme: draws a page without colour, and holds the gray task description that the
 * Flutter pages take once the theme is on.
 */
object TaskDescriptionHolder {
    var taskDescription: ActivityManager.TaskDescription? = null
        private set

    @Suppress("DEPRECATION")
    fun applyGray(view: View) {
        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        taskDescription = ActivityManager.TaskDescription(null, null, Color.GRAY)
    }
}
