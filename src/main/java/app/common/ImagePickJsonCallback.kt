/*
 * Turns the picker's selection into a JSON array string and resumes the suspended caller with it.
 * Each entry carries filePath, name, size as a string, type and imageData, and a null item's
 * fields become "" or "0". A cancel resumes with "".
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

class ImagePickJsonCallback(private val continuation: Continuation<String>) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(results: ArrayList<LocalMedia>?) {
        val fileArray = JSONArray()
        if (results != null) {
            for (r in results) {
                val result = JSONObject()
                try {
                    result.put("filePath", r?.path ?: "")
                    result.put("name", r?.fileName ?: "")
                    result.put("size", (r?.size ?: 0L).toString())
                    result.put("type", r?.mimeType ?: "")
                    // Encoding runs only for a non-blank path, and a null encoder result also
                    // becomes "".
                    val imageData = if (r != null && r.path.isNotBlank()) ImageEncoder.encodeImage(r.path) ?: "" else ""
                    result.put("imageData", imageData)
                    fileArray.put(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // No entries, from a null list or failed puts, resume with "" instead of "[]".
        val json = if (fileArray.length() == 0) "" else fileArray.toString()
        continuation.resume(json)
    }

    override fun onCancel() {
        continuation.resume("")
    }
}
