package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.MainJsonModel

/** The main config model for the language helpers; the state is AppFramework's. */
object ConfigManager {
    val mainJsonModel: MainJsonModel?
        get() = AppFramework.getMainJsonModel()
}
