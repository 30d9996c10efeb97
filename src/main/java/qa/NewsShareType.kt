package qa

import com.google.gson.annotations.SerializedName

/**
 * Where a share goes, by the request's "shareType" value, with the app package that takes it
 * (none for the system chooser and for copying the link).
 */
enum class NewsShareType(val value: String, val brand: String, val packageName: String?) {
    @SerializedName("wechat") WeChat("wechat", "wechat", "com.tencent.mm"),
    @SerializedName("wechatMoments") WeChatMoments("wechatMoments", "wechat", "com.tencent.mm"),
    @SerializedName("qq") QQ("qq", "qq", "com.tencent.mobileqq"),
    @SerializedName("qzone") QZone("qzone", "qq", "com.qzone"),
    @SerializedName("weibo") Weibo("weibo", "weibo", "com.sina.weibo"),
    @SerializedName("copyLink") CopyLink("copyLink", "system", null),
    @SerializedName("system") System("system", "system", null);

    companion object {
        /** The type named by [value] (its value or name, any case); the system chooser when unknown. */
        fun fromValue(value: String?): NewsShareType =
            values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: System

        /** The platform family of [type]. */
        fun brandOf(type: NewsShareType): String = type.brand
    }
}
