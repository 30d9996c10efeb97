/*
 * Finds the pager, left drawer and main page once, at construction; the !! throws when the layout
 * lacks any of those ids. setVariable accepts only BindingKeys.viewModel and returns false for
 * every other id.
 */
package rd

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.view.DrawerPager
import od.BindingKeys
import wd.HomeViewModel

/** Binding of activity_home: the pager and its pages (left drawer, main page, right drawer). */
class HomeBinding(root: View) : ViewDataBinding(root) {
    val pager: DrawerPager = root.findViewById(R.id.pager)!!
    val leftDrawer: FrameLayout = root.findViewById(R.id.home_left_drawer)!!
    val mainPage: FrameLayout = root.findViewById(R.id.home_main)!!

    var viewModel: HomeViewModel? = null

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BindingKeys.viewModel) return false
        // A value of another type throws ClassCastException; null clears the view model.
        viewModel = value as HomeViewModel?
        return true
    }
}
