/*
 * Callback that accepts any value, null included, and does nothing.
 */
package app.common

object UnitNoopLambda : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {}
}
