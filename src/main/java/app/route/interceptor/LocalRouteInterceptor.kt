package app.route.interceptor

import pagerouter.PageRouter
import logging.AppLog
import android.content.Context
import hd.RouteInterceptor
import id.RouteHelper
import y4.PageTracker

class LocalRouteInterceptor : RouteInterceptor {
    private val tag: String = "LocalRouterInterceptor"

    override fun intercept(
        route: String,
        context: Context,
        params: Map<String, Any>?,
    ): Boolean {
        AppLog.debugTagged(tag, "----intercept------")
        val routeParams: MutableMap<String, Any> = hashMapOf()
        params?.run {
            routeParams.putAll(params)
        }

        // Unlike the Flutter interceptor, a parse failure here propagates to the caller. Query
        // parameters overwrite caller keys.
        routeParams.putAll(RouteHelper.parseParams(route))
        if (RouteHelper.isLocal(route)) {
            // Any failure while building, applying, tracking or navigating returns false. Tracking
            // runs first, so a page can be tracked even when navigation then throws.
            try {
                val postcard = PageRouter.getInstance().build(RouteHelper.getLocalPath(route))
                RouteHelper.applyParams(postcard, routeParams)
                AppLog.debugTagged(tag, "跳转本地页面")
                PageTracker.track(postcard)
                postcard.navigation(context)
                return true
            } catch (e: Exception) {
                return false
            }
        }

        return false
    }
}
