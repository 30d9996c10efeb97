package utils

import com.blankj.utilcode.util.Utils

/**
 * Resolves string resources through the application context.
 */
object StringResolver {

    /** The text of the string resource [resId] in the app's current language. */
    fun resolve(resId: Int): String = Utils.getApp().getString(resId)
}
