package adapter

import formatter.NumberItems

/**
 * Percent correction wheel, -20% .. 20%: the position is the percent, shown with a % sign.
 * [kind] names the wheel's use (6: an illumination correction).
 */
class PercentWheelAdapter(val kind: Int) : NumberItems({ -20 }, { 20 }) {
    override fun getValue(position: Int): String = "$position%"
    override fun getPosition(value: String): Int = value.removeSuffix("%").toIntOrNull() ?: Int.MIN_VALUE
    override fun getTextWithMaximumLength(): String = getValue(getMinIndex())
}
