package va

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.lib_base.R
import dc.PermissionState
import dc.PermissionType

/** Asks the user to turn a permission on: opens its system settings, or turns the guides off. */
class PermissionGuideDialog() : DialogFragment() {

    constructor(type: PermissionType) : this() {
        arguments = Bundle().apply { putString(TYPE, type.name) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = PermissionType.valueOf(requireArguments().getString(TYPE)!!)
        return AlertDialog.Builder(requireContext())
            .setTitle(type.titleRes)
            .setMessage(type.messageRes)
            .setPositiveButton(R.string.hmas_go_to_settings) { _, _ ->
                startActivity(type.settingsIntent(requireContext()))
            }
            .setNegativeButton(R.string.hmas_never_remind) { _, _ -> PermissionState.disableGuide() }
            .create()
    }

    private companion object {
        const val TYPE = "type"
    }
}
