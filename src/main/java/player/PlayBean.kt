/*
 * Builds a playback description from a loosely typed argument map. fromArgs requires a non-empty
 * String under "sourceUrl", then copies each optional key that is present into the mutable
 * properties, casting it to the expected type. Keys that are absent or null leave the defaults in
 * place.
 */
package player

import android.text.TextUtils
import java.util.LinkedHashMap

data class PlayBean(
    val sourceUrl: String,
) {
    var videoId: String = ""

    var title: String = ""

    var picUrl: String = ""

    var moreLink: Map<String, Any> = LinkedHashMap()

    var isLive: Boolean = false

    var isFullscreen: Boolean = false

    var isSupportTv: Boolean = true

    var isVertical: Boolean = false

    var aspectRatio: Double? = null

    companion object {
        fun fromArgs(args: Map<String, Any>): PlayBean {
            val sourceUrl = args["sourceUrl"]
            if (sourceUrl is String && !TextUtils.isEmpty(sourceUrl)) {
                val playBean = PlayBean(sourceUrl)
                (args["id"])?.let {
                    // A present value of the wrong type throws ClassCastException here, and the
                    // same holds for the other casts below.
                    playBean.videoId = it as String
                }

                (args["title"])?.let {
                    playBean.title = it as String
                }

                (args["picUrl"])?.let {
                    playBean.picUrl = it as String
                }
                (args["isLive"])?.let {
                    playBean.isLive = it as Boolean
                }
                (args["isVertical"])?.let {
                    playBean.isVertical = it as Boolean
                }
                (args["moreLink"])?.let {
                    playBean.moreLink = it as MutableMap<String, Any>
                }
                (args["isSupportTv"])?.let {
                    playBean.isSupportTv = it as Boolean
                }
                (args["aspectRatio"])?.let {
                    // Only a positive Double is kept: 1.5 sets the ratio, but 0.0 or an Int 2
                    // leaves it null.
                    if (it is Double && it > 0) {
                        playBean.aspectRatio = it
                    }
                }
                return playBean
            } else {
                // A missing, non-String or empty sourceUrl gives a bean with an empty url and
                // every field at its default, without throwing.
                return PlayBean("")
            }
        }
    }
}
