/*
 * Throwable handler that discards the error without logging or rethrowing it.
 */
package app.common

object ThrowableIgnoreLambda : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {}
}
