package formatter

/**
 * Numbers from 0 (kind 2: from 1, the hours of a 12-hour clock) up to [length], or 12 while no
 * length is set.
 */
class RangeFormatter(val kind: Int = 0, var length: Int = 0) :
    NumberItems({ if (kind == 2) 1 else 0 }, { 0 }) {
    override fun getMaxIndex(): Int = if (length > 0) length else 12
    override fun getTextWithMaximumLength(): String = getMaxIndex().toString()

    /** The number a wheel text stands for. */
    fun parseValue(text: String): Int = text.toInt()
}
