/*
 * Builds a plain Dialog from settings gathered by chained setters: each setter stores one value
 * and returns the builder, and create reads them all at once. The dialog's content is a vertical
 * layout holding the given view and then, if one was set, the negative button.
 */
package us.zoom.proguard

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/** The app's alert dialogs. */
object ZmAlertDialog {
    /**
     * A dialog of the given view with a negative button under it. A DialogFragment that has a view
     * of its own puts that view in the dialog's place.
     */
    class DialogBuilder(private val context: Context?) {
        private var cancelable = true
        /**
         * A theme of 0 lets Dialog fall back to its default dialog theme.
         */
        private var theme = 0
        private var view: View? = null
        /**
         * A text resource of 0 means no negative button was set.
         */
        private var negativeText = 0
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setTheme(theme: Int) = apply { this.theme = theme }
        fun setView(view: View) = apply { this.view = view }
        fun setNegativeButton(text: Int, listener: DialogInterface.OnClickListener?) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun create(): Dialog {
            // A builder made with a null context throws IllegalArgumentException here.
            val dialog = Dialog(requireNotNull(context), theme)
            dialog.setCancelable(cancelable)
            val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            view?.let { content.addView(it) }
            // Without a text resource no button is added, so the dialog shows only the view.
            if (negativeText != 0) {
                content.addView(Button(context).apply {
                    setText(negativeText)
                    setOnClickListener {
                        // The listener runs before the dismiss, so it still sees the dialog
                        // showing; the button dismisses even when no listener was given.
                        negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                        dialog.dismiss()
                    }
                })
            }
            dialog.setContentView(content)
            return dialog
        }
    }
}
