/*
 * Starts CommonMethods.openVideoGallery on a GlobalScope coroutine when permission is granted;
 * onDenied is left empty.
 */
package app.common

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import permission.AppSettingsIntent

class ChooseVideoPermissionCallback : AppSettingsIntent.Listener {
    override fun onGranted() {
        GlobalScope.launch { CommonMethods.openVideoGallery() }
    }

    override fun onDenied() {
    }
}
