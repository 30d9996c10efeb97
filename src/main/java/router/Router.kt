package router

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.route.interceptor.DefaultRouteInterceptor
import app.route.interceptor.FlutterRouteInterceptor
import app.route.interceptor.HooH5RouteInterceptor
import app.route.interceptor.LocalRouteInterceptor
import app.route.interceptor.OtherSchemeRouteInterceptor
import hd.RouteInterceptor
import logging.AppLog

/**
 * Opens route strings. The interceptors are asked in turn until one opens the route: other
 * schemes first, then the Flutter and the local `hmas://` pages, and last the default one, which
 * turns a plain page sign into an `hmas://` route and routes it again. "popRoot" returns to the
 * root page.
 */
object Router {

    private const val TAG = "Router"
    private const val POP_ROOT = "popRoot"

    private val interceptors: List<RouteInterceptor> = listOf(
        OtherSchemeRouteInterceptor(),
        HooH5RouteInterceptor(),
        FlutterRouteInterceptor(),
        LocalRouteInterceptor(),
        DefaultRouteInterceptor(),
    )

    fun open(route: String, context: Context): Boolean = openWithParams(route, context, null)

    /** True when an interceptor opened [route]; an interceptor's exception counts as a refusal. */
    fun openWithParams(route: String, context: Context, params: Map<String, Any>?): Boolean {
        if (route == POP_ROOT) return popRoot(context)
        return try {
            interceptors.any { it.intercept(route, context, params) }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(TAG, e)
            false
        }
    }

    /** Brings the launcher page back to the top, closing the pages above it. */
    fun popRoot(context: Context): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return false
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
