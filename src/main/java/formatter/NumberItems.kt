package formatter

import adapter.ItemFormatter

/** Wheel items that are the numbers [min]..[max]: the position is the number, shown as is. */
open class NumberItems(private val min: () -> Int, private val max: () -> Int) : ItemFormatter {
    override fun getValue(position: Int): String = position.toString()
    override fun getPosition(value: String): Int = value.toIntOrNull() ?: -1
    override fun getTextWithMaximumLength(): String = max().toString()
    override fun getMaxIndex(): Int = max()
    override fun getMinIndex(): Int = min()
}
