/*
 * A vertical LinearLayout with two TextViews at 12sp, the current fps above the average, on black
 * at alpha 160 of 255, with 4dp padding and a fixed 72dp width; the caller fills in the texts.
 */
package us.zoom.apm.fps

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The floating overlay: current fps over average fps, on a dark backing.
 */
class ZMFloatFpsView(context: Context) : LinearLayout(context) {
    val curFpsText = TextView(context)
    val avgFpsText = TextView(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        val padding = dp(4)
        setPadding(padding, padding, padding, padding)
        listOf(curFpsText, avgFpsText).forEach {
            it.textSize = 12f
            addView(it)
        }
        layoutParams = ViewGroup.LayoutParams(dp(72), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Converts dp to pixels with the display density and truncates to an Int; at density 2.0,
     * dp(72) gives 144 pixels.
     */
    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
