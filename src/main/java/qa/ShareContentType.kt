package qa

import com.google.gson.annotations.SerializedName

/**
 * The kind of content a share carries, by the request's "contentType" value.
 */
enum class ShareContentType(val value: String) {
    @SerializedName("link") Link("link"),
    @SerializedName("text") Text("text"),
    @SerializedName("image") Image("image"),
    @SerializedName("video") Video("video"),
    @SerializedName("audio") Audio("audio");

    companion object {
        /** The type named by [value] (its value or name, any case); a link when unknown. */
        fun fromValue(value: String?): ShareContentType =
            values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: Link
    }
}
