/*
 * Builds a JSON array string from picked videos and resumes the waiting coroutine with it. Each
 * entry has size as a string and videoData from ImageEncoder.encodeVideo. A cancel, a null list or
 * no entries gives "".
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

class VideoPickJsonCallback(private val continuation: Continuation<String>) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(results: java.util.ArrayList<LocalMedia>?) {
        val array = JSONArray()
        results?.forEach { media ->
            try {
                array.put(JSONObject().apply {
                    put("size", (media?.size ?: 0L).toString())
                    // A null item or path still gets an entry, with encodeVideo given the empty
                    // path.
                    put("videoData", ImageEncoder.encodeVideo(media?.path ?: ""))
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        continuation.resume(if (array.length() == 0) "" else array.toString())
    }

    override fun onCancel() {
        continuation.resume("")
    }
}
