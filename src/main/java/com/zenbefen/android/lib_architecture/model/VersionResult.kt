package com.zenbefen.android.lib_architecture.model

/**
 * A newer app version offered by the version check: whether to update, how ("force" or not),
 * where to download it and what it brings.
 */
class VersionResult {
    var is_update: String? = null
    var upgrade_mode: String? = null
    var download_url: String? = null
    var version_name: String? = null
    var content: String? = null
}
