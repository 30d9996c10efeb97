package utils

import android.os.Build

/**
 * Facts about the device the app runs on.
 */
object DeviceUtils {

    /** The operating system's name and release, for example "Android 10". */
    fun systemName(): String = "Android " + Build.VERSION.RELEASE
}
