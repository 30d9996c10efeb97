package storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Decodes a picture sent as Base64 text, with or without a "data:image/...;base64," prefix.
 */
object BitmapCodec {
    fun decode(data: String): Bitmap? = try {
        val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
