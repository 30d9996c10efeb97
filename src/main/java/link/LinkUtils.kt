package link

import android.net.Uri

/**
 * Reads and adds the query parameters of links.
 */
object LinkUtils {

    /** The query parameters of [link] (the first value of each name); none for an unparsable link. */
    fun parseQuery(link: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        val uri = try { Uri.parse(link) } catch (e: Exception) { return map }
        if (uri.isOpaque) return map
        for (name in uri.queryParameterNames) {
            map[name] = uri.getQueryParameter(name) ?: ""
        }
        return map
    }

    /** [url] with [data] appended as query parameters (values as text); null when [url] is not a link. */
    fun appendQuery(url: String, data: Map<String, Any>): String? {
        val uri = try { Uri.parse(url) } catch (e: Exception) { return null }
        if (uri.isOpaque || uri.scheme == null) return null
        val builder = uri.buildUpon()
        for ((key, value) in data) builder.appendQueryParameter(key, value.toString())
        return builder.build().toString()
    }
}
