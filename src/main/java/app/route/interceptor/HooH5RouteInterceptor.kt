package app.route.interceptor

import logging.AppLog
import android.content.Context
import hd.RouteInterceptor

public class HooH5RouteInterceptor : RouteInterceptor {
    private val tag: String = "HooH5RouterInterceptor"
    public override fun intercept(
        route: String,
        context: Context,
        params: Map<String, Any>?
    ): Boolean {
        // Has no effect apart from the log line, whatever the route.
        AppLog.debugTagged(tag, "----intercept------")
        // The result is unused: this interceptor never handles a route.
        route.startsWith("hooh5://")
        return false
    }
}
