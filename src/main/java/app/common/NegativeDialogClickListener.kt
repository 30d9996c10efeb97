/*
 * Button listener that answers the rationale with shouldRequest.again(false) whichever button it
 * is attached to; the which index is ignored.
 */
package app.common

import android.content.DialogInterface
import com.blankj.utilcode.util.PermissionUtils

class NegativeDialogClickListener(
    private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        shouldRequest.again(false)
    }
}
