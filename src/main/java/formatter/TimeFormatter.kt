package formatter

import adapter.ItemFormatter
import app.util2.LocaleText
import app.util2.StringKey

/**
 * Clock wheels by kind: 0 the half of the day (morning, afternoon), 1 hours 0-23, 3 minutes 0-59,
 * 4 the single item 0 (no seconds past a full hour).
 */
class TimeFormatter(val kind: Int) : ItemFormatter {
    private val periods get() = listOf(LocaleText.getText(StringKey.DAY_MORNING), LocaleText.getText(StringKey.DAY_AFTERNOON))

    override fun getValue(position: Int): String = if (kind == 0) periods[position] else position.toString()
    override fun getPosition(value: String): Int = if (kind == 0) periods.indexOf(value) else value.toIntOrNull() ?: -1
    override fun getTextWithMaximumLength(): String = if (kind == 0) periods.maxByOrNull { it.length } ?: "" else getMaxIndex().toString()
    override fun getMaxIndex(): Int = when (kind) {
        0 -> 1
        1 -> 23
        4 -> 0
        else -> 59
    }
    override fun getMinIndex(): Int = 0
}
