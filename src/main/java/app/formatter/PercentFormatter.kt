package app.formatter

import formatter.NumberItems

/** Percent wheel items 0% .. [hundreds]×100%: the position is the percent, shown with a % sign. */
class PercentFormatter(hundreds: Int) : NumberItems({ 0 }, { hundreds * 100 }) {
    override fun getValue(position: Int): String = "$position%"
    override fun getPosition(value: String): Int = value.removeSuffix("%").toIntOrNull() ?: -1
    override fun getTextWithMaximumLength(): String = getValue(getMaxIndex())
}
