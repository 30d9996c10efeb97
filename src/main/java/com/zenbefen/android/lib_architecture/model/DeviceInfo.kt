package com.zenbefen.android.lib_architecture.model

import android.os.Build

/**
 * The device part of the basic info sent to pages: system version, maker and model.
 */
class DeviceInfo(
    val systemVersion: String,
    val brand: String = Build.BRAND ?: "",
    val model: String = Build.MODEL ?: "",
)
