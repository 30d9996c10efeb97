package app.common

import android.app.AlertDialog
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.i_2
import com.zenbefen.android.lib_base.R
import tools.StringResolver

/** Explains why the location permission is needed and lets the user agree or cancel. */
object LocationPermissionRationaleDialog : i_2.c_2 {
    override fun a(
        activity: UtilsTransActivity,
        permissions: MutableList<String>,
        shouldRequest: i_2.c_2.a_2,
    ) {
        // Agree answers shouldRequest with true and Cancel with false; the permissions list is not
        // shown to the user.
        AlertDialog.Builder(activity)
            .setTitle(StringResolver.resolve(R.string.hmas_permission_apply))
            .setMessage(StringResolver.resolve(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
            .setPositiveButton(StringResolver.resolve(R.string.hmas_agree), PositiveDialogClickListener(shouldRequest))
            .setNegativeButton(StringResolver.resolve(R.string.hmas_cancel), NegativeDialogClickListener(shouldRequest))
            .show()
    }
}
