// Stand-in for androidx.databinding.ViewDataBinding (data binding's runtime is not served here).
package androidx.databinding

import android.view.View

/**
 * Base of the hand-written binding classes: holds the layout's root view. Each binding finds its
 * views by id in its constructor and takes its layout variables through [setVariable].
 */
abstract class ViewDataBinding(val root: View) {

    /** Sets the layout variable [variableId]; false when this binding has no such variable. */
    open fun setVariable(variableId: Int, value: Any?): Boolean = false
}
