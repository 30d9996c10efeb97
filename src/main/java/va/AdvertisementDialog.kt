package va

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.lib_architecture.R

/** The home popup advertisement: the downloaded image with a close button. */
class AdvertisementDialog() : DialogFragment() {

    constructor(filePath: String) : this() {
        arguments = Bundle().apply { putString(FILE_PATH, filePath) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val image = ImageView(context).apply {
            adjustViewBounds = true
            setImageBitmap(BitmapFactory.decodeFile(requireArguments().getString(FILE_PATH)))
        }
        val close = TextView(context).apply {
            setText(com.zenbefen.android.lib_base.R.string.hmas_close)
            setOnClickListener { dismiss() }
        }
        val content = FrameLayout(context).apply {
            addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        return Dialog(context, R.style.NoBackgroundDialog).apply {
            setContentView(content)
            window?.setWindowAnimations(R.style.AdvertisementAnimate)
        }
    }

    private companion object {
        const val FILE_PATH = "filePath"
    }
}
