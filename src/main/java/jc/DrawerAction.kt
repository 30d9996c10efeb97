package jc

/** How the home pager's drawer closes: the left one or the right one. */
enum class DrawerAction {
    LEFT_CLOSE,
    RIGHT_CLOSE
}
