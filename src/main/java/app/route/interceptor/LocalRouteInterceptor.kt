package app.route.interceptor

import com.alibaba.android.arouter.launcher.ARouter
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

        // Query parameters overwrite caller keys.
        if (RouteHelper.isLocal(route)) {
            // Any failure while parsing, building, applying, tracking or navigating returns false.
            // Tracking runs first, so a page can be tracked even when navigation then fails.
            try {
                routeParams.putAll(RouteHelper.parseParams(route))
                val postcard = ARouter.getInstance().build(RouteHelper.getLocalPath(route))
                RouteHelper.applyParams(postcard, routeParams)
                AppLog.debugTagged(tag, "跳转本地页面")
                PageTracker.track(postcard)
                postcard.navigation(context)
                // ARouter only logs a path that no page declares; the postcard then has no destination.
                return postcard.destination != null
            } catch (e: Exception) {
                return false
            }
        }

        return false
    }
}
