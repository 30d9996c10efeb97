/*
 * Sends a route to the Flutter side through FlutterBridge when RouteHelper marks it as a Flutter
 * route, and returns false for any other route.
 */
package app.route.interceptor

import logging.AppLog
import android.content.Context
import be.FlutterBridge
import be.FlutterRequest
import hd.RouteInterceptor
import id.RouteHelper

public class FlutterRouteInterceptor : RouteInterceptor {
    private val tag: String = "FlutterRouterInterceptor"
    public override fun intercept(
        route: String,
        context: Context,
        params: Map<String, Any>?
    ): Boolean {
        AppLog.debugTagged(tag, "----intercept------")
        val routeParams: MutableMap<String, Any> = hashMapOf()
        params?.run {
            routeParams.putAll(params)
        }

        // If parsing fails, the route continues with the caller's params only. Parsed query values
        // overwrite caller keys that have the same name.
        try {
            routeParams.putAll(RouteHelper.parseParams(route))
        } catch (e: Exception) {
        }

        // The params are sent twice: nested under "hmas_page_custom_parameter", and flat through
        // the putAll below. The nested value is the same map object, so it also gets the page sign
        // added on the next line.
        val pageParams = mutableMapOf<String, Any>().apply {
            put("hmas_page_sign", RouteHelper.getPageSign(route))
            put("hmas_page_custom_parameter", routeParams)
        }
        routeParams["hmas_page_sign"] = RouteHelper.getPageSign(route)
        pageParams.putAll(routeParams)
        if (RouteHelper.isFlutter(route)) {
            val flutterRequest = FlutterRequest.Builder()
                .url(RouteHelper.getPageUrl(route))
                .timeout(10)
                .params(pageParams)
                .build()
            FlutterBridge.instance.send(flutterRequest)
            // Returns true as soon as the request is sent, whatever the Flutter side then does.
            return true
        }
        return false
    }
}
