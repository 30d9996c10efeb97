// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostDelegate (FlutterBoost is not served here).
package com.idlefish.flutterboost

/**
 * The app's part of opening a Flutter page: it starts the container activity.
 */
interface FlutterBoostDelegate {
    fun pushFlutterRoute(options: FlutterBoostRouteOptions)
}
