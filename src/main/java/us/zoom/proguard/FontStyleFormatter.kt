/*
 * Turns a message's font-style ranges into spans on its text.
 */
package us.zoom.proguard

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import com.belrozo.videobox.ptapp.ZMsgProtos

object FontStyleFormatter {
    /**
     * Bit flags combine; for example, type 3 has BOLD and ITALIC set and gets two spans.
     */
    private const val BOLD = 1
    private const val ITALIC = 2
    private const val STRIKETHROUGH = 4

    /**
     * The text with its style ranges (bold, italic, strikethrough); null when no range fits it.
     */
    @JvmStatic
    fun format(content: String, style: ZMsgProtos.FontStyle, inst: IZoomMessengerApp): CharSequence? {
        val spannable = SpannableString(content)
        var styled = false
        // Keeps items with 0 ≤ startpos < endpos ≤ length; for "hello", range 1..5 is kept, while
        // 3..3 and 2..6 are dropped.
        style.itemList.filter { it.startpos in 0 until it.endpos && it.endpos <= content.length }.forEach { item ->
            listOf(BOLD to { StyleSpan(Typeface.BOLD) }, ITALIC to { StyleSpan(Typeface.ITALIC) },
                STRIKETHROUGH to { StrikethroughSpan() }).forEach { (flag, span) ->
                if (item.type and flag != 0) {
                    // Each item gets a new span object, because setting a span object that is
                    // already attached moves it instead of adding a second one.
                    spannable.setSpan(span(), item.startpos, item.endpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    styled = true
                }
            }
        }
        // Returns null rather than the unstyled text when no item set a span.
        return if (styled) spannable else null
    }
}
