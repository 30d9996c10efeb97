package wd

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenbefen.android.lib_architecture.framework.AppFramework
import logging.AppLog

/** The home page's state: whether its drawer is on ("drawer.open" "1" in the main config). */
class HomeViewModel : ViewModel() {

    val drawerState = MutableLiveData(DrawerState(false))

    fun attach(activity: Activity) {
        val opened = AppFramework.getMainJsonModel()?.drawer?.open == "1"
        AppLog.debug("HomeViewModel", "${activity.localClassName} drawer on: $opened")
        drawerState.value = DrawerState(opened)
    }
}
