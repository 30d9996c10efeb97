package com.zenbefen.android.lib_architecture.model

/** A third-party SDK's entry in the main config's "thirdpartySDK" section. */
class ThirdSdkConfig {
    var appKey: String? = null
}
