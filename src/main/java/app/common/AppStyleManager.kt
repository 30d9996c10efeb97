package app.common

import storage.SpUtils

/**
 * The app style (theme sign) that the user picked on the Flutter side; "" when none was picked.
 */
object AppStyleManager {
    fun currentStyle(): String = SpUtils.getString("flutter.hmas_currentAppStyle")
}
