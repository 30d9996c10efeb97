/*
 * Opens routes with external schemes through an Android ACTION_VIEW intent, started from the
 * activity held by FlutterBridge. Routes that have no "://", or that use one of the listed in-app
 * or web schemes, are left unclaimed by returning false.
 */
package app.route.interceptor

import logging.AppLog
import android.content.Context
import android.content.Intent
import android.net.Uri
import be.FlutterBridge
import hd.RouteInterceptor

public class OtherSchemeRouteInterceptor : RouteInterceptor {
    private val tag: String = "OtherSchemeRouteInterceptor"
    public override fun intercept(
        route: String,
        context: Context,
        params: Map<String, Any>?
    ): Boolean {
        AppLog.debugTagged(tag, "----intercept------")

        // A route without "://" has no scheme, so it is not claimed.
        if (route.contains("://")) {
            AppLog.debugTagged(tag, "------intercept-->     $route")
            return if (route.startsWith("web://") || route.startsWith("file://") || route.startsWith("http://") || route.startsWith(
                    "https://"
                ) || route.startsWith("hmas://") || route.startsWith("dravonor://") || route.startsWith("hooh5://") || route.startsWith(
                    "weapp://"
                )
            ) {
                false
            } else {
                // Any exception while parsing or starting the intent returns false, for example
                // when no app can handle the scheme.
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(route)
                    )
                    FlutterBridge.instance.activity.startActivity(intent)
                    true
                } catch (e: Exception) {
                    false
                }
            }
        }
        return false
    }
}
