package permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import activity.AppActivityManager
import com.blankj.utilcode.util.Utils
import com.zenbefen.yanbian.R

/**
 * The permission sets that the app's features ask for, the check whether they are granted, and
 * the opening of a settings screen.
 */
object PermissionSettings {

    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun microphonePermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    fun locationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Reading and writing shared storage (images and videos from Android 13 on). */
    fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Reading images from shared storage. */
    fun imageStoragePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Reading videos from shared storage. */
    fun videoPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** True when every one of [permissions] is granted. */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Opens a settings screen [intent], from the current activity when there is one. */
    fun open(intent: Intent) {
        val activity = AppActivityManager.getTopActivity()
        if (activity != null) {
            activity.startActivity(intent)
        } else {
            Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The readable names of [permissions]' kinds, for example "相机、存储". */
    fun describe(context: Context, permissions: Array<String>): String = permissions.map {
        when {
            it.contains("CAMERA") -> context.getString(R.string.utils_permission_camera)
            it.contains("STORAGE") || it.contains("MEDIA") -> context.getString(R.string.utils_permission_storage)
            it.contains("LOCATION") -> context.getString(R.string.utils_permission_location)
            it.contains("AUDIO") || it.contains("MICROPHONE") -> context.getString(R.string.utils_permission_microphone)
            it.contains("CALENDAR") -> context.getString(R.string.utils_permission_calendar)
            it.contains("PHONE") -> context.getString(R.string.utils_permission_phone)
            else -> it.substringAfterLast('.')
        }
    }.distinct().joinToString("、")

    private const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    private const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
}
