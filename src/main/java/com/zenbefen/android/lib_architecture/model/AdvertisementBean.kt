package com.zenbefen.android.lib_architecture.model

/** The advertisement config (assets/configs/advertisement.json): the home popup's image. */
class AdvertisementBean {
    var popup: Popup? = null

    class Popup {
        var url: String? = null
    }
}
