package us.zoom.proguard

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

object TextDrawableHelper {
    /**
     * Shows the drawable, at the given size, in place of [text] within the view's text (in front of
     * it when the text is not there).
     */
    @JvmStatic
    fun setTextWithDrawable(view: TextView, text: String, drawableResId: Int, width: Int, height: Int) {
        // Without a drawable the view's text stays unchanged.
        val drawable = view.context.getDrawable(drawableResId) ?: return
        drawable.setBounds(0, 0, width, height)
        val current = view.text?.toString().orEmpty()
        val start = current.indexOf(text)
        // Only the first occurrence is replaced. When text is absent it is put in front with a
        // space: "b" on "a c" gives "b a c", with the image over "b".
        val full = if (start < 0) "$text $current" else current
        val from = if (start < 0) 0 else start
        // Built from the plain string, so any earlier spans on the view are lost.
        val spannable = SpannableString(full)
        spannable.setSpan(ImageSpan(drawable), from, from + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spannable
    }
}
