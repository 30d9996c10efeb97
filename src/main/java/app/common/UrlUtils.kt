package app.common

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.util.Locale

/** URL building and small app-level helpers: version, device token, cache, dark mode, exit. */
object UrlUtils {

    /** Joins [host] and [path] with exactly one "/" between them. */
    fun joinUrl(host: String?, path: String?): String {
        val h = host.orEmpty().trimEnd('/')
        val p = path.orEmpty().trimStart('/')
        return if (h.isEmpty() || p.isEmpty()) h + p else "$h/$p"
    }

    /** The image URL asking the image server for a [width] x [height] thumbnail. */
    fun toThumbnailUrl(url: String, width: Int, height: Int): String =
        Uri.parse(url).buildUpon()
            .appendQueryParameter("w", width.toString())
            .appendQueryParameter("h", height.toString())
            .build().toString()

    fun getVersionCode(context: Context): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info).toInt()
    }

    /** The device's Android id, "" when the system has none. */
    fun getDeviceToken(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** The size of the app's caches, such as "0M" or "12.34M". */
    fun getCacheSize(context: Context): String {
        val bytes = cacheDirs(context).sumOf { size(it) }
        if (bytes == 0L) return "0M"
        return String.format(Locale.US, "%.2fM", bytes / 1024.0 / 1024.0)
    }

    /** Deletes what the app's caches hold, keeping the cache folders. */
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** Closes every page of the task and ends the process. */
    fun exitApp(activity: Activity) {
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()
}
