// Stand-in for androidx.databinding.DataBindingUtil (data binding's runtime is not served here).
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates a layout and wraps it in its binding class. Binding classes take the layout's root view
 * as their only constructor argument.
 */
object DataBindingUtil {

    inline fun <reified T : ViewDataBinding> inflate(
        inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean
    ): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        // Attached, inflate returns the parent, and the layout's root is its last child.
        val root = if (attachToParent && parent != null) parent.getChildAt(parent.childCount - 1) else view
        return bind(root, T::class.java)
    }

    /** Sets the layout as the activity's content and binds it with [type]. */
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int, type: Class<T>): T {
        activity.setContentView(layoutId)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        return bind(content.getChildAt(0), type)
    }

    fun <T : ViewDataBinding> bind(root: View, type: Class<T>): T =
        type.getConstructor(View::class.java).newInstance(root)
}
