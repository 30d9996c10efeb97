package app.route.interceptor

import logging.AppLog
import android.content.Context
import router.Router
import hd.RouteInterceptor
import app.common.CommonMethods
import vb.PageTransition

class DefaultRouteInterceptor : RouteInterceptor {

    private val tag: String = "DefaultRouteInterceptor"
    override fun intercept(route: String, context: Context, params: Map<String, Any>?): Boolean {
        AppLog.debugTagged(tag, "----intercept------")
        val routeParams: MutableMap<String, Any> = mutableMapOf()
        params?.run {
            routeParams.putAll(params)
        }
        if (route.startsWith("hmas://")) {
            AppLog.errorTagged(tag, "错误路由: $route")
            return false
        }
        val pageParams = route.split("?")

        // The caller's transition is kept; push is the default.
        routeParams["pageTransition"] = params?.get("pageTransition") ?: PageTransition.push.name
        routeParams["originRoute"] = route
        return Router.openWithParams(
            if (pageParams.size > 1) "hmas://${pageParams[0]}/${CommonMethods.getPageName(pageParams[0])}?${pageParams[1]}" else "hmas://${pageParams[0]}/${CommonMethods.getPageName(pageParams[0])}",
            context,
            routeParams
        )
    }
}
