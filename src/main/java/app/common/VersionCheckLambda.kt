/*
 * Handles a version check response. It logs the response and shows the update dialog only when
 * error_code is 200 and result.is_update is "1". It then reports through the callback whether an
 * update was found. The callback runs on every response, after any dialog has been shown.
 */
package app.common

import android.app.Activity
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import logging.AppLog

class VersionCheckLambda(
    private val activity: Activity,
    private val callback: (hasUpdate: Boolean) -> Unit,
) : Function1<VersionUpdateBean, Unit> {
    override fun invoke(newVersion: VersionUpdateBean) {
        AppLog.info("CommonMethods", "checkoutVersionUpdate - onNext")
        val hasUpdate: Boolean
        if (newVersion.error_code == 200
            && newVersion.result?.is_update == "1"
        ) {
            hasUpdate = true
            CommonMethods.showVersionUpdateDialog(activity, newVersion.result)
        } else {
            hasUpdate = false
        }
        callback(hasUpdate)
    }
}
