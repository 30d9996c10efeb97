package id

import com.alibaba.android.arouter.facade.Postcard
import java.io.Serializable
import java.net.URLDecoder

/**
 * Reads `hmas://<sign>/<pageName>?<query>` routes. Flutter pages have an `f_` page name
 * (`hmas://builtin/f_buildin_login`, `hmas://comment/f_hmas_comment`); the other pages are the
 * local ARouter ones, whose path is `/<sign>/<pageName>` (`hmas://scan/ScanStyle1` opens
 * `/scan/ScanStyle1`).
 */
object RouteHelper {

    private const val SCHEME = "hmas://"
    private const val FLUTTER_PAGE_PREFIX = "f_"

    fun isFlutter(route: String): Boolean =
        route.startsWith(SCHEME) && getPageUrl(route).startsWith(FLUTTER_PAGE_PREFIX)

    fun isLocal(route: String): Boolean =
        route.startsWith(SCHEME) && getPageUrl(route).isNotEmpty() && !isFlutter(route)

    /** The sign: the part after the scheme up to the first "/". */
    fun getPageSign(route: String): String = pagePath(route).substringBefore("/")

    /** The page name: the part after the sign. */
    fun getPageUrl(route: String): String = pagePath(route).substringAfter("/", "")

    fun getLocalPath(route: String): String = "/" + pagePath(route)

    /** The query parameters, decoded; a malformed escape throws IllegalArgumentException. */
    fun parseParams(route: String): Map<String, Any> {
        val params = LinkedHashMap<String, Any>()
        val query = route.substringAfter("?", "")
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore("="), "UTF-8")
            params[key] = URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
        }
        return params
    }

    /** Puts [params] into the postcard's extras by their type. */
    fun applyParams(postcard: Postcard, params: Map<String, Any>) {
        for ((key, value) in params) {
            when (value) {
                is String -> postcard.withString(key, value)
                is Int -> postcard.withInt(key, value)
                is Long -> postcard.withLong(key, value)
                is Double -> postcard.withDouble(key, value)
                is Boolean -> postcard.withBoolean(key, value)
                is Serializable -> postcard.extras.putSerializable(key, value)
                else -> postcard.withString(key, value.toString())
            }
        }
    }

    private fun pagePath(route: String): String =
        route.removePrefix(SCHEME).substringBefore("?").trim('/')
}
