package com.zenbefen.android.lib_architecture.model

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import qa.NewsShareType
import qa.ShareContentType

/**
 * What is shared: texts and link from the request (its JSON keys), the target platform and the
 * pictures prepared for it.
 */
class ShareModel {
    var contentType: ShareContentType? = null
    @SerializedName("shareTitle")
    var title: String? = null
    @SerializedName("shareBrief")
    var description: String? = null
    @SerializedName("shareLink")
    var shareUrl: String? = null
    var shareImageURL: String? = null
    var shareImageAbsPath: String? = null
    var shareType: NewsShareType? = null
    /** The platform family of [shareType] ("wechat", "qq", "weibo", "system"). */
    var brand: String? = null
    @Transient
    var thumbData: Bitmap? = null
    @Transient
    var shareImage: Bitmap? = null
}
