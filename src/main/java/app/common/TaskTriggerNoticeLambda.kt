/*
 * Logs each task trigger result and, only when error_code is 0 or 200, shows the template notice
 * as a centered toast; other codes show nothing.
 */
package app.common

import android.view.Gravity
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import logging.AppLog
import utils.ToastUtils

object TaskTriggerNoticeLambda : Function1<TaskTriggerModel, Unit> {
    override fun invoke(result: TaskTriggerModel) {
        AppLog.info("CommonMethods", result.toString())
        if (result.error_code == 0 || result.error_code == 200) {
            ToastUtils.show(result.result.template.template_notice, Gravity.CENTER)
        }
    }
}
