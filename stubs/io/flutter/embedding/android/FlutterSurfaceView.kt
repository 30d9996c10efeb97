// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterSurfaceView (Flutter is not served here).
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView

/**
 * The surface a Flutter container draws its page on. The stand-in engine renders nothing, so this
 * is a plain SurfaceView.
 */
class FlutterSurfaceView(context: Context) : SurfaceView(context)
