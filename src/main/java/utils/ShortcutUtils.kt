package utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import java.net.URL

/**
 * Pins home-screen shortcuts.
 */
object ShortcutUtils {

    /**
     * Asks the launcher to pin a shortcut named [name] that starts [intent]; the icon is loaded
     * from [iconUrl], or is the app icon when it can't be. [id] identifies it (the name when
     * empty). Runs network work, so call it off the main thread. Returns whether the launcher
     * took the request.
     */
    fun createShortcut(context: Context, name: String, iconUrl: String, id: String, intent: Intent): Boolean {
        val label = name.ifEmpty { context.applicationInfo.loadLabel(context.packageManager).toString() }
        val bitmap = loadIcon(iconUrl)
        val icon = if (bitmap != null) {
            IconCompat.createWithBitmap(bitmap)
        } else {
            val res = context.applicationInfo.icon
            IconCompat.createWithResource(context, if (res != 0) res else android.R.drawable.sym_def_app_icon)
        }
        val info = ShortcutInfoCompat.Builder(context, id.ifEmpty { label })
            .setShortLabel(label)
            .setIcon(icon)
            .setIntent(intent)
            .build()
        return ShortcutManagerCompat.requestPinShortcut(context, info, null)
    }

    private fun loadIcon(iconUrl: String): Bitmap? {
        if (iconUrl.isEmpty()) return null
        return try {
            URL(iconUrl).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
