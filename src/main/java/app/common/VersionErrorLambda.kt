package app.common

import logging.AppLog

class VersionErrorLambda(
    private val callback: (onCheckVersionCallback: Throwable) -> Unit,
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        AppLog.info("CommonMethods", "checkoutVersionUpdate - onError: ${it.message}")
        // Logs first, then hands the same throwable to the caller.
        callback(it)
    }
}
