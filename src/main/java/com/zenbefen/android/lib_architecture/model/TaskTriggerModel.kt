package com.zenbefen.android.lib_architecture.model

/**
 * Answer of the task-trigger report: its code and the notice of the task template it fired.
 */
class TaskTriggerModel {
    var error_code: Int = 0
    var error_message: String? = null
    var result: Result = Result()

    class Result {
        var template: Template = Template()
    }

    class Template {
        var template_notice: String = ""
    }

    override fun toString(): String =
        "TaskTriggerModel(error_code=$error_code, error_message=$error_message, notice=${result.template.template_notice})"
}
