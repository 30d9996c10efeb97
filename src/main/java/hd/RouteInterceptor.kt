package hd

import android.content.Context

/**
 * One step of the router: it opens the route and returns true, or returns false to leave the
 * route to the next interceptor.
 */
interface RouteInterceptor {
    fun intercept(route: String, context: Context, params: Map<String, Any>?): Boolean
}
