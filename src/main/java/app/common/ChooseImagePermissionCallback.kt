/*
 * Opens the image gallery via CommonMethods.openImageGallery(count) on a GlobalScope coroutine
 * once permission is granted; denial does nothing.
 */
package app.common

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import permission.AppSettingsIntent

class ChooseImagePermissionCallback(private val count: Int) : AppSettingsIntent.Listener {
    override fun onGranted() {
        GlobalScope.launch {
            CommonMethods.openImageGallery(count)
        }
    }
    override fun onDenied() {}
}
