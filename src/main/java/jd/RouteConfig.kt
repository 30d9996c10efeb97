package jd

import android.app.Activity
import android.content.Intent
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import vb.PageTransition

/**
 * Starts the container of a Flutter page: [transparentActivity] for pages with `pageTransparent`
 * "1", [activity] otherwise, with the extras `url` (page name) and `url_param` (the arguments),
 * and the opening animation of the page's `pageTransition`.
 */
class RouteConfig(
    private val transparentActivity: Class<out Activity>,
    private val activity: Class<out Activity>,
) : FlutterBoostDelegate {

    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        val context = FlutterBoost.instance().currentActivity()
            ?: throw IllegalStateException("No activity to open ${options.pageName} from")
        val transparent = options.arguments["pageTransparent"] == "1"
        val intent = Intent(context, if (transparent) transparentActivity else activity)
            .putExtra("url", options.pageName)
            .putExtra("url_param", HashMap(options.arguments))
        context.startActivity(intent)
        val pageTransition = options.arguments["pageTransition"] as? String ?: PageTransition.push.name
        val animations = PageTransition.getAnimations(pageTransition, true)
        context.overridePendingTransition(animations["enterAnim"]!!, animations["exitAnim"]!!)
    }
}
