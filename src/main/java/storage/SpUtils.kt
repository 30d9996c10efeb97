package storage

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * The app's key-value preferences. They live in the Flutter side's preference file, so keys
 * carrying the "flutter." prefix are the values the Flutter pages read and write.
 */
object SpUtils {

    private const val FILE_NAME = "FlutterSharedPreferences"

    private fun prefs(): SharedPreferences =
        Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String = ""): String = prefs().getString(key, default) ?: default

    fun putString(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)
}
