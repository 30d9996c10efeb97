/*
 * Error handler for the share task trigger that only logs the throwable's message.
 */
package app.common

import logging.AppLog

object ShareTaskErrorLambda : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        AppLog.error("CommonMethods", "share taskTrigger failed !!! ${throwable.message}")
    }
}
