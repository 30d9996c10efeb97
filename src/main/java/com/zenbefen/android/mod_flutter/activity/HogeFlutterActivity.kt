/*
 * Hosts FlutterBoost pages in a portrait activity and relays Android callbacks to other
 * components. onCreate reads the page transition from the url_param extra, and finish uses it to
 * pick the closing animations. A back press goes first to the video player, then to the optional
 * LifecycleListener, and reaches the default handling only if neither consumes it. Each lifecycle
 * override calls super first and then forwards to the listener, a single slot that
 * setLifecycleListener replaces.
 */
package com.zenbefen.android.mod_flutter.activity

import logging.AppLog
import app.common.SoftKeyboardAdjuster
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import cc.TaskDescriptionHolder
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterSurfaceView
import nl.PermissionResultHandler
import qa.ShareManager
import player.VideoPlayerController
import vb.PageTransition

open class HogeFlutterActivity : FlutterBoostActivity() {

    private val TAG = HogeFlutterActivity::class.java.simpleName

    private var pageTransition: String = PageTransition.push.name

    override fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView)
        // Puts the Flutter surface in the media overlay layer, so it draws above other
        // SurfaceViews in this window, such as a video surface, while staying behind the window
        // itself.
        flutterSurfaceView.setZOrderMediaOverlay(true)
    }

    override fun finish() {
        super.finish()

        AppLog.debug(TAG, "$this ---- finish")

        // Runs after super.finish so the overridden transition applies to this closing; false is
        // passed to getAnimations, and the !! lookups throw if the returned map lacks enterAnim or
        // exitAnim.
        val translationInfo = PageTransition.getAnimations(pageTransition, false)
        val enterAnim = translationInfo["enterAnim"]!!
        val exitAnim = translationInfo["exitAnim"]!!
        overridePendingTransition(enterAnim, exitAnim)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (VideoPlayerController.getInstance().handleBackPressed()) return
        lifecycleListener?.apply {
            if (handleBackPressed()) return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a Map value is read, and anything else keeps the push default; a present
        // hmas_page_custom_parameter or pageTransition entry of the wrong type throws
        // ClassCastException from the casts.
        val urlParam = intent.extras?.get("url_param")
        if (urlParam is Map<*, *>) {
            val customParameter = urlParam["hmas_page_custom_parameter"] as Map<*, *>?
            pageTransition =
                customParameter?.get("pageTransition") as String?
                    ?: PageTransition.push.name
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window?.statusBarColor = Color.TRANSPARENT
        // Drawn under the status bar, the page does not resize for the keyboard by itself.
        SoftKeyboardAdjuster.attach(this)
        lifecycleListener?.onActivityCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleListener?.onActivityDestroy()
    }

    override fun onPause() {
        super.onPause()
        lifecycleListener?.onActivityPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionResultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        lifecycleListener?.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        lifecycleListener?.onActivityStop()
    }

    override fun onUpdateSystemUiOverlays() {
        super.onUpdateSystemUiOverlays()
    }

    /**
     * Callbacks for whatever is shown in this activity: pause and back handling must be
     * implemented, a true result from handleBackPressed stops the back press here, and the other
     * hooks default to doing nothing.
     */
    abstract class LifecycleListener {
        abstract fun onActivityPause()
        abstract fun handleBackPressed(): Boolean

        open fun onActivityCreate() {}
        open fun onActivityResume() {}
        open fun onActivityStop() {}
        open fun onActivityDestroy() {}
    }

    private var lifecycleListener: LifecycleListener? = null

    fun setLifecycleListener(lifecycleListener: LifecycleListener?) {
        this.lifecycleListener = lifecycleListener
    }

    override fun setTaskDescription(taskDescription: ActivityManager.TaskDescription?) {
        val gray = TaskDescriptionHolder.taskDescription
        // A non-null holder value wins over the caller's description, so while it is set every
        // call applies the shared description instead.
        val description = gray ?: taskDescription
        super.setTaskDescription(description)
    }
}
