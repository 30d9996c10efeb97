package com.zenbefen.android.mod_flutter.activity

/**
 * The container for pages shown over the current one (`pageTransparent` "1": comment, comment
 * input and share); the manifest gives it a translucent theme.
 */
class HogeFlutterTransparentActivity : HogeFlutterActivity()
