package dc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.zenbefen.android.lib_base.R

/** A permission the home page guides the user to turn on in the system settings. */
enum class PermissionType(val titleRes: Int, val messageRes: Int) {
    notification(R.string.hmas_permission_guide_notification_title, R.string.hmas_permission_guide_notification_message) {
        override fun isGranted(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        override fun settingsIntent(context: Context): Intent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            };
    };

    abstract fun isGranted(context: Context): Boolean

    /** The system settings page where the user turns it on. */
    abstract fun settingsIntent(context: Context): Intent
}
