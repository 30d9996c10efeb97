package com.zenbefen.android.lib_architecture.base

import android.app.Activity
import android.os.Bundle
import router.Router

/**
 * Opened by a pinned shortcut: routes the shortcut's out-link, then closes.
 */
class ShortcutRouteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val outLink = intent.getStringExtra("outlink")
        if (!outLink.isNullOrEmpty()) {
            Router.open(outLink, this)
        }
        finish()
    }
}
