package app.common

import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import picker.MediaResultCallback
import tools.ImageEncoder

/** Resumes with the JSON of each picked video as soon as it has been encoded. */
class VideoPickPerItemCallback(private val continuation: Continuation<String>) : MediaResultCallback<LocalMedia> {
    override fun onResult(results: java.util.ArrayList<LocalMedia>?) {
        val array = JSONArray()
        results?.forEach { media ->
            val json = JSONObject()
            try {
                // Size is stored as a string, with 0 for a null entry.
                json.put("size", (media?.K() ?: 0L).toString())
                json.put("videoData", ImageEncoder.encodeVideo(media?.I() ?: ""))
                array.put(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                continuation.resume("")
            }
            // Resumes with this single entry's object, not with the array.
            continuation.resume(json.toString())
        }
    }

    override fun onCancel() {
        // Cancelling resumes with an empty string.
        continuation.resume("")
    }
}
