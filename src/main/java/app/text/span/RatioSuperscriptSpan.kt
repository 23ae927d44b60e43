package app.text.span

import android.text.TextPaint
import android.text.style.SuperscriptSpan

/** A superscript span that shrinks the text size by a divisor and shifts the baseline by a ratio of the ascent. */
class RatioSuperscriptSpan : SuperscriptSpan {
    val sizeDivisor: Float
    var baselineRatio: Float = 0f

    constructor(baselineRatio: Float, sizeDivisor: Int) : super() {
        this.sizeDivisor = sizeDivisor.toFloat()
        // A ratio outside (0, 1) leaves the ratio at zero
        if (baselineRatio > 0.0 && baselineRatio < 1.0) {
            this.baselineRatio = baselineRatio
        }
    }

    /**
     * 0.28 lies inside (0, 1), so this check always passes and the default ratio is always 0.28.
     */
    constructor() : super() {
        sizeDivisor = 2.5f
        val ratio = 0.28f
        if (ratio > 0.0 && ratio < 1.0) {
            baselineRatio = ratio
        }
    }

    override fun updateDrawState(tp: TextPaint) {
        val oldAscent = tp.ascent()
        tp.textSize = tp.textSize / sizeDivisor
        val newAscent = tp.fontMetrics.ascent
        // Equals (oldAscent - newAscent) * (1 - ratio). Ascent is negative, so with ascent -40,
        // divisor 2.5 (new ascent about -16) and ratio 0.28: -24 * 0.72 = -17.28, truncated to
        // -17, which raises the text.
        val shift = (oldAscent - oldAscent * baselineRatio - (newAscent - newAscent * baselineRatio)).toInt()
        tp.baselineShift += shift
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
