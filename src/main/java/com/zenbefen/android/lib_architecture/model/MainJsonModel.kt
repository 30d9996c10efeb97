package com.zenbefen.android.lib_architecture.model

import com.google.gson.JsonObject

/**
 * The app's main config (assets/configs/main.json): basic app info, languages, API entries, task
 * keys, fonts and free-form properties.
 */
class MainJsonModel {
    var basicInfo: BasicInfo? = null
    var multilingual: Multilingual? = null
    /** API entries by name, each shaped as [Api]. */
    var api: JsonObject? = null
    var taskTrigger: TaskTrigger? = null
    /** Font file names by font key. */
    var fontList: JsonObject? = null
    var basicProperty: JsonObject? = null
    var drawer: Drawer? = null

    class BasicInfo {
        var appId: String? = null
        var appName: String? = null
        var appVersion: String? = null
        var buildNumber: String? = null
        var companyId: String? = null
    }

    class Multilingual {
        var defaultLanguageSign: String? = null
        /** "1" follows the system language. */
        var followSystem: String? = null
        var languageList: List<LanguageList>? = null
    }

    /** The home page's drawer; "1" turns it on. */
    class Drawer {
        var open: String? = null
    }

    /** Task keys reported through the task trigger API. */
    class TaskTrigger {
        var share: String? = null
    }
}
