/*
 * Encodes picked media into a JSON array string for the suspended caller. Each item becomes an
 * object with filePath, name, string size, type and imageData. A cancel resumes with "".
 */
package app.common

import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import tools.ImageEncoder

class ImagePickJsonFallbackCallback(private val continuation: Continuation<String>) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(results: ArrayList<LocalMedia>?) {
        val array = JSONArray()
        results?.forEach { media ->
            try {
                array.put(JSONObject().apply {
                    put("filePath", media?.path ?: "")
                    put("name", media?.fileName ?: "")
                    put("size", (media?.size ?: 0L).toString())
                    put("type", media?.mimeType ?: "")
                    // Only a non-null item with a non-blank path is encoded; otherwise imageData
                    // is "".
                    val imageData = if (media != null && media.path.isNotBlank()) {
                        ImageEncoder.encodeImage(media.path) ?: ""
                    } else ""
                    put("imageData", imageData)
                })
            } catch (e: JSONException) {
                // A failing put drops just this item, because the array only receives the finished
                // object.
                e.printStackTrace()
            }
        }
        // An empty array becomes "" rather than "[]".
        continuation.resume(if (array.length() == 0) "" else array.toString())
    }

    override fun onCancel() { continuation.resume("") }
}
