/*
 * Logs a failed version check's message and hands the same throwable on to the callback.
 */
package app.common

import logging.AppLog

class VersionErrorLambda(
    private val callback: (error: Throwable) -> Unit,
) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        AppLog.info("CommonMethods", "checkoutVersionUpdate - onError: ${error.message}")
        callback(error)
    }
}
