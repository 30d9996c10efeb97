package td

import androidx.lifecycle.Observer
import com.zenbefen.android.mod_home.activity.HomeActivity
import wd.DrawerState

/**
 * Lays out the home pager's pages as the drawer state asks: with the drawer on, the left drawer
 * comes before the main page. The main page is shown after each change.
 */
class PageHelper(private val activity: HomeActivity) {

    private val observer = Observer<DrawerState> { state -> showPages(state.isOpened) }

    fun start() {
        activity.mViewModel.drawerState.observeForever(observer)
    }

    fun onDestroy() {
        activity.mViewModel.drawerState.removeObserver(observer)
    }

    private fun showPages(drawerOn: Boolean) {
        val binding = activity.binding
        val pager = binding.pager
        val hasLeft = binding.leftDrawer.parent != null
        if (drawerOn && !hasLeft) {
            pager.addView(binding.leftDrawer, 0)
        } else if (!drawerOn && hasLeft) {
            pager.removeView(binding.leftDrawer)
        }
        pager.setCurrentItem(pager.indexOfChild(binding.mainPage), false)
    }
}
