// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterBoostActivity (FlutterBoost is not served here).
package com.idlefish.flutterboost.containers

import android.app.Activity
import android.os.Bundle
import android.view.View
import io.flutter.embedding.android.FlutterSurfaceView

/**
 * A container of one Flutter page, started as a plain activity with the extras `url` (the page
 * name) and `url_param` (its arguments). The stand-in engine draws nothing; the surface names
 * the page it hosts.
 */
open class FlutterBoostActivity : Activity() {

    /** The Flutter page name this container shows. */
    val url: String
        get() = intent?.getStringExtra("url") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surface = FlutterSurfaceView(this)
        setContentView(surface)
        onFlutterSurfaceViewCreated(surface)
    }

    /** Called once the page's surface exists; it labels the surface with the page name. */
    open fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
        flutterSurfaceView.contentDescription = url
    }

    override fun onPostResume() {
        super.onPostResume()
        onUpdateSystemUiOverlays()
    }

    /** Lets the page draw under the status bar. */
    protected open fun onUpdateSystemUiOverlays() {
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
