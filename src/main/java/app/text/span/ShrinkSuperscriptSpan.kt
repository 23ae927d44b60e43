package app.text.span

import android.text.TextPaint
import android.text.style.SuperscriptSpan

/** A superscript span that shrinks the text size by a divisor without moving the baseline. */
class ShrinkSuperscriptSpan(val scale: Float) : SuperscriptSpan() {

    override fun updateDrawState(tp: TextPaint) {
        val oldAscent = tp.ascent()
        tp.textSize = tp.textSize / scale
        val newAscent = tp.fontMetrics.ascent
        // Multiplying by zero keeps the shift at 0, so only the size changes and the baseline
        // stays put.
        val shift = (oldAscent * 0.0f).toInt()
        tp.baselineShift += shift
    }

    /**
     * Measuring with the same reduced size keeps the laid-out width in step with what is drawn.
     */
    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
