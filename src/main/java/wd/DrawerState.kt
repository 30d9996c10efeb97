package wd

/** Whether the home page's drawer is turned on, putting the left drawer before the main page. */
data class DrawerState(val isOpened: Boolean)
