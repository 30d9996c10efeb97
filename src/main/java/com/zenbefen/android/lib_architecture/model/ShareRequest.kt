package com.zenbefen.android.lib_architecture.model

import utils.JsonUtils

/**
 * A page's share request (web or mini-program): the share texts, link, image and posters.
 */
class ShareRequest {
    var contentType: String? = null
    var shareType: String? = null
    var shareTitle: String? = null
    var shareBrief: String? = null
    var shareLink: String? = null
    var shareImageURL: String? = null
    var shareImageType: String? = null
    var shareImageAbsPath: String? = null
    var posters: List<Any>? = null

    /** The request as the share page's parameters, posters as JSON text. */
    fun toMap(): MutableMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map.putAll(toMapWithoutPosters())
        posters?.let { map["posters"] = JsonUtils.toJson(it) }
        return map
    }

    /** The request's set fields as text, without posters, for a direct share. */
    fun toMapWithoutPosters(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        contentType?.let { map["contentType"] = it }
        shareType?.let { map["shareType"] = it }
        shareTitle?.let { map["shareTitle"] = it }
        shareBrief?.let { map["shareBrief"] = it }
        shareLink?.let { map["shareLink"] = it }
        shareImageURL?.let { map["shareImageURL"] = it }
        // An image URL without a type is a network image.
        map["shareImageType"] = shareImageType ?: "networkURL"
        shareImageAbsPath?.let { map["shareImageAbsPath"] = it }
        return map
    }
}
