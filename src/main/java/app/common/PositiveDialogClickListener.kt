/*
 * Button listener that answers the rationale with shouldRequest.again(true) whichever button it is
 * attached to; the which index is ignored.
 */
package app.common

import android.content.DialogInterface
import com.blankj.utilcode.util.PermissionUtils

class PositiveDialogClickListener(
    private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        shouldRequest.again(true)
    }
}
