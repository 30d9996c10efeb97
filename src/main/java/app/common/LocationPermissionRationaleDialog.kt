package app.common

import android.app.AlertDialog
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.android.lib_base.R
import utils.StringResolver

/** Explains why the location permission is needed and lets the user agree or cancel. */
object LocationPermissionRationaleDialog : PermissionUtils.OnRationaleListener {
    override fun rationale(
        activity: UtilsTransActivity,
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest,
    ) {
        // Agree answers shouldRequest with true; Cancel, back or an outside tap with false.
        AlertDialog.Builder(activity)
            .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
            .setMessage(StringResolver.resolve(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
            .setPositiveButton(StringResolver.resolve(R.string.hmas_agree), PositiveDialogClickListener(shouldRequest))
            .setNegativeButton(StringResolver.resolve(R.string.hmas_cancel), NegativeDialogClickListener(shouldRequest))
            .setOnCancelListener { shouldRequest.again(false) }
            .show()
    }
}
