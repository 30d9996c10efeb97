package utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.blankj.utilcode.util.Utils

/**
 * Short toasts on the main thread, from text or a string resource.
 */
object ToastUtils {

    /** Shows the string resource [resId]. */
    fun show(resId: Int) = showText(Utils.getApp().getString(resId))

    /** Shows [text] placed by [gravity] (a [Gravity] value). */
    fun show(text: String, gravity: Int) = post(text, gravity)

    /** Shows [text] at the default place. */
    fun showText(text: String) = post(text, null)

    private fun post(text: String, gravity: Int?) {
        val action = Runnable {
            val toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT)
            gravity?.let { toast.setGravity(it, 0, 0) }
            toast.show()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) action.run()
        else Handler(Looper.getMainLooper()).post(action)
    }
}
