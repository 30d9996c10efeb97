package scheme

import android.content.Context
import router.Router

/**
 * Opens scanned content through the app's router: a link with a scheme ("hmas://...",
 * "https://...", other apps' schemes), or a local page path ("/scan/records", opened as
 * "hmas://scan/records"). Plain text is not a link and can't be opened.
 */
object SchemeHandler {

    /** True when the router opened the content. */
    fun handleScheme(content: String, context: Context): Boolean {
        val route = content.trim()
        return when {
            route.contains("://") -> Router.open(route, context)
            route.startsWith("/") && route.length > 1 -> Router.open("hmas:/$route", context)
            else -> false
        }
    }
}
