/*
 * The Builder collects a title and up to two buttons, each with its text and listener, and
 * create() copies them onto a new AlertDialog. Nothing is shown until the caller calls show() on
 * the result.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** A question with a confirm and a cancel button. */
class ConfirmDialog private constructor(context: Context) : AlertDialog(context) {

    /** Builds a ConfirmDialog; each button runs its listener, which dismisses the dialog itself. */
    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: CharSequence? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: CharSequence): Builder = apply { this.title = title }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder = apply {
            positiveText = text
            positiveListener = listener
        }

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder = apply {
            negativeText = text
            negativeListener = listener
        }

        /**
         * Can be called more than once: each call makes a new dialog that shares the same
         * listeners.
         */
        fun create(): ConfirmDialog {
            val dialog = ConfirmDialog(context)
            dialog.setTitle(title)
            // A button is added only if its setter was called, so a builder with neither setter
            // gives a dialog with no buttons.
            positiveText?.let { dialog.setButton(BUTTON_POSITIVE, it, positiveListener) }
            negativeText?.let { dialog.setButton(BUTTON_NEGATIVE, it, negativeListener) }
            return dialog
        }
    }
}
