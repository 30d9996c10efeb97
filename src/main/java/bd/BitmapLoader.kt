package bd

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import storage.BitmapCodec
import java.io.FileNotFoundException

/**
 * Loads a picture that is not a web address: a local file path ("file://" or plain) or Base64 data.
 */
object BitmapLoader {
    /** The picture; throws FileNotFoundException when [source] decodes to nothing. */
    fun load(source: String): Bitmap {
        val path = source.removePrefix("file://")
        return BitmapFactory.decodeFile(path) ?: BitmapCodec.decode(source)
            ?: throw FileNotFoundException("no picture at $source")
    }
}
