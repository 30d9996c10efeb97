package dc

import storage.SpUtils

/** Whether the user turned the permission guides off from the guide dialog. */
object PermissionState {
    private const val KEY = "permission_guide_disabled"

    fun isGuideDisabled(): Boolean = SpUtils.getString(KEY) == "1"

    fun disableGuide() {
        SpUtils.putString(KEY, "1")
    }
}
