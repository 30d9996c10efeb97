package app.common

import android.content.DialogInterface
import com.blankj.utilcode.util.i_2

class PositiveDialogClickListener(
    private val shouldRequest: i_2.c_2.a_2,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Agree answers shouldRequest with true.
        shouldRequest.a(true)
    }
}
