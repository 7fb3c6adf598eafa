package us.zoom.uicommon.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An image button whose art has no word: it writes its content description beneath the art, in
 * white with a dark outline, so that the word reads on light and dark bars alike. The layout leaves
 * room for it with a bottom padding.
 */
class ZMLabeledImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        color = Color.WHITE
    }
    private val outline = Paint(fill).apply {
        style = Paint.Style.STROKE
        // At 11sp the stroke is an eighth of the text size, about 1.4sp.
        strokeWidth = fill.textSize / 8
        color = Color.BLACK
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        // Lifts the text by its descent and the stroke width, so descenders and outline stay
        // inside the bottom edge.
        val baseline = height - fill.descent() - outline.strokeWidth
        // The outline is drawn first and the fill over it, so the stroke shows only around the
        // letters.
        canvas.drawText(word, width / 2f, baseline, outline)
        canvas.drawText(word, width / 2f, baseline, fill)
    }
}
