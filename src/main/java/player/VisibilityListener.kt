/*
 * Declares one callback that receives a Boolean flag when visibility changes.
 */
package player

interface VisibilityListener {
    //可见性变化回调
    fun onVisibilityChanged(visibility: Boolean)
}
