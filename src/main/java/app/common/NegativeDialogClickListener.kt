package app.common

import android.content.DialogInterface
import com.blankj.utilcode.util.i_2

class NegativeDialogClickListener(
    private val shouldRequest: i_2.c_2.a_2,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel answers shouldRequest with false.
        shouldRequest.a(false)
    }
}
