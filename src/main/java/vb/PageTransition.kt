package vb

import com.zenbefen.yanbian.R

/**
 * How a page comes in and goes out: push slides in from the right, present from the bottom,
 * none has no animation. The names are the `pageTransition` values that routes carry.
 */
enum class PageTransition {
    push,
    present,
    none;

    companion object {
        /**
         * The "enterAnim" and "exitAnim" resources (0 for none) for opening ([isOpen] true) or
         * closing a page with [pageTransition]; an unknown name is treated as push.
         */
        fun getAnimations(pageTransition: String, isOpen: Boolean): Map<String, Int> {
            val transition = values().firstOrNull { it.name == pageTransition } ?: push
            val (enter, exit) = when (transition) {
                push -> if (isOpen) R.anim.hmas_slide_in_right to 0 else 0 to R.anim.hmas_slide_out_right
                present -> if (isOpen) R.anim.hmas_slide_in_bottom to 0 else 0 to R.anim.hmas_slide_out_bottom
                none -> 0 to 0
            }
            return mapOf("enterAnim" to enter, "exitAnim" to exit)
        }
    }
}
