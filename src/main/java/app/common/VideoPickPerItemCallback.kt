package app.common

import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import tools.ImageEncoder

/** Resumes with the JSON of the first picked video once it has been encoded; "" when none. */
class VideoPickPerItemCallback(private val continuation: Continuation<String>) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(results: java.util.ArrayList<LocalMedia>?) {
        val array = JSONArray()
        results?.forEach { media ->
            val json = JSONObject()
            try {
                // Size is stored as a string, with 0 for a null entry.
                json.put("size", (media?.size ?: 0L).toString())
                json.put("videoData", ImageEncoder.encodeVideo(media?.path ?: ""))
                array.put(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                continuation.resume("")
                return
            }
            // Resumes with this single entry's object, not with the array; the continuation takes
            // one answer, so later entries are not reported.
            continuation.resume(json.toString())
            return
        }
        continuation.resume("")
    }

    override fun onCancel() {
        // Cancelling resumes with an empty string.
        continuation.resume("")
    }
}
