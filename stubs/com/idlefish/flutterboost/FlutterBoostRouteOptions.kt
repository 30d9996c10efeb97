// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostRouteOptions (FlutterBoost is not served here).
package com.idlefish.flutterboost

/**
 * A page to open: its Flutter page name and its arguments.
 */
class FlutterBoostRouteOptions(val pageName: String, val arguments: Map<String, Any>)
