package tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Base64
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayOutputStream

/**
 * Encodes picked media for pages (Base64 JPEG of an image, or of a video's first frame), and
 * reads the language string tables bundled as assets (assets/<values folder>/strings.xml).
 */
object ImageEncoder {

    /** The image at [path] as Base64 JPEG, or null when it cannot be decoded. */
    fun encodeImage(path: String): String? = BitmapFactory.decodeFile(path)?.let { encode(it) }

    /** The first frame of the video at [path] as Base64 JPEG, or "" when it cannot be read. */
    fun encodeVideo(path: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.frameAtTime?.let { encode(it) } ?: ""
        } catch (e: Exception) {
            ""
        } finally {
            retriever.release()
        }
    }

    /**
     * The strings of assets/[valuesFolder]/strings.xml as a name to text object; a missing file
     * throws FileNotFoundException.
     */
    fun loadJson(context: Context, valuesFolder: String): JSONObject {
        val json = JSONObject()
        context.assets.open("$valuesFolder/strings.xml").use { input ->
            val parser = android.util.Xml.newPullParser()
            parser.setInput(input, "UTF-8")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "string") {
                    val name = parser.getAttributeValue(null, "name")
                    json.put(name, parser.nextText())
                }
            }
        }
        return json
    }

    /** The default language's strings (assets/values/strings.xml). */
    fun loadDefault(context: Context): JSONObject = loadJson(context, "values")

    private fun encode(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
