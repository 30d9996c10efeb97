package gesture

import android.content.Context
import android.view.GestureDetector

/**
 * GestureDetector for the player view; a listener that also handles double taps (such as a
 * SimpleOnGestureListener) gets them too.
 */
class CompatGestureDetector(context: Context, listener: GestureDetector.OnGestureListener) :
    GestureDetector(context, listener)
