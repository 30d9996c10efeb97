package com.zenbefen.android.lib_architecture.model

/** The theme config (assets/configs/theme.json): its type ("GRAY"), where it applies, animations. */
class ThemeConfig {
    var type: String? = null
    var validRange: ValidRange? = null
    var animation: Animation = Animation()

    /** 1 turns the theme on for the whole app or for the main tab. */
    class ValidRange {
        var global: Int? = null
        var mainTab: Int? = null
    }

    /** PAG file names under the theme folder's image directory. */
    class Animation {
        var mainPage: String? = null
    }
}
