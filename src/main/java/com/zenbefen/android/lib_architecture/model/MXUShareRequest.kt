package com.zenbefen.android.lib_architecture.model

/**
 * A page's shareTo request: either switches the share button ([showShareButton] "1"/"0") or
 * updates the page's share data ([updateShareData] "1"), or asks for the share page.
 */
class MXUShareRequest {
    var showShareButton: String? = null
    var updateShareData: String? = null
    var contentType: String? = null
    var shareType: String? = null
    var shareTitle: String? = null
    var shareBrief: String? = null
    var shareLink: String? = null
    var shareImageURL: String? = null

    /** The share data as the share page's parameters; posters are not carried. */
    fun toMapWithoutPosters(): MutableMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        contentType?.let { map["contentType"] = it }
        shareType?.let { map["shareType"] = it }
        shareTitle?.let { map["shareTitle"] = it }
        shareBrief?.let { map["shareBrief"] = it }
        shareLink?.let { map["shareLink"] = it }
        shareImageURL?.let { map["shareImageURL"] = it }
        return map
    }
}
