package adapter

import formatter.NumberItems
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Temperature correction wheel: [range] tenths of a degree split evenly around zero, shown with
 * one decimal (range 112 gives -5.6 .. 5.6). The position is the tenths value. [kind] names the
 * wheel's use (4: a temperature correction).
 */
class TemperatureWheelAdapter(range: Int, val kind: Int) : NumberItems({ -range / 2 }, { range / 2 }) {
    override fun getValue(position: Int): String = BigDecimal(position / 10.0).setScale(1, RoundingMode.HALF_UP).toString()
    override fun getPosition(value: String): Int = value.toDoubleOrNull()?.let { Math.round(it * 10).toInt() } ?: Int.MIN_VALUE
    override fun getTextWithMaximumLength(): String = getValue(getMinIndex())
}
