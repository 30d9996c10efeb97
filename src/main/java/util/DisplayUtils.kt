package util

import android.content.Context
import android.content.res.Resources

/**
 * Display density conversions and the status bar's height.
 */
object DisplayUtils {

    /** The display density of [context] (pixels per dp). */
    fun getScale(context: Context): Float = context.resources.displayMetrics.density

    /** [dp] converted to pixels with the system density. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** [px] converted to dp with the density of [context]. */
    fun pxToDp(context: Context, px: Int): Int = (px / getScale(context) + 0.5f).toInt()

    /** The status bar's height in pixels, 0 when the system does not define it. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
