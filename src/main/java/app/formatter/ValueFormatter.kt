package app.formatter

import adapter.ItemFormatter
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Wheel items of a signed correction, the wheel position counting steps either side of zero.
 * Kinds 4 and 3 are temperatures in tenths of a degree, |[range]| tenths either side (kind 4 is
 * handed the upper end, kind 3 the lower). Kind 2 is an air pressure in the home's unit [range]:
 * 0 whole hPa up to 48, 1 inHg in 0.03 steps up to 1.44, 2 whole mmHg up to 37.
 */
class ValueFormatter(private val range: Int, private val kind: Int) : ItemFormatter {
    private val steps: Int = if (kind == 2) (if (range == 2) 37 else 48) else abs(range)
    private val step: Double = if (kind == 2) (if (range == 1) 0.03 else 1.0) else 0.1
    private val scale: Int = if (kind == 2) (if (range == 1) 2 else 0) else 1

    override fun getValue(position: Int): String =
        BigDecimal(position * step).setScale(scale, RoundingMode.HALF_UP).toString()

    /** A text that is no number maps to no position. */
    override fun getPosition(value: String): Int =
        value.toDoubleOrNull()?.let { (it / step).roundToInt() } ?: Int.MIN_VALUE

    override fun getTextWithMaximumLength(): String = getValue(-steps)
    override fun getMaxIndex(): Int = steps
    override fun getMinIndex(): Int = -steps
}
