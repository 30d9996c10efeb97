package utils

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File
import java.io.InputStream

/**
 * File helpers: existence checks, copying bundled drawables and assets into a folder, and
 * saving bitmaps.
 */
object FileUtils {

    fun exists(path: String): Boolean = File(path).exists()

    /** Copies the drawable resource named [name] to [dir]/[fileName]; false when there is none. */
    fun copyFromDrawable(context: Context, name: String, dir: String, fileName: String): Boolean {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) return false
        return copy({ context.resources.openRawResource(id) }, dir, fileName)
    }

    /** Copies the asset at [assetPath] to [dir]/[fileName]; false when it is missing. */
    fun copyFromAssets(context: Context, assetPath: String, dir: String, fileName: String): Boolean =
        copy({ context.assets.open(assetPath) }, dir, fileName)

    /**
     * Saves [bitmap] as a JPEG: into the system gallery when [toGallery] is set, otherwise into
     * the app's cache folder. [callback] hears whether it was written.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap, toGallery: Boolean, callback: (Boolean) -> Unit) {
        val name = "IMG_" + System.currentTimeMillis()
        val saved = try {
            if (toGallery) {
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, name, null) != null
            } else {
                File(context.cacheDir, "$name.jpg").outputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
            }
        } catch (e: Exception) {
            false
        }
        callback(saved)
    }

    private fun copy(open: () -> InputStream, dir: String, fileName: String): Boolean = try {
        val target = File(dir, fileName)
        target.parentFile?.mkdirs()
        open().use { input -> target.outputStream().use { input.copyTo(it) } }
        true
    } catch (e: Exception) {
        false
    }
}
