package adapter

/**
 * The items a WheelPicker shows: the text at each position from getMinIndex() to getMaxIndex(),
 * and the position of a text (-1 when it is none of them).
 */
interface ItemFormatter {
    fun getValue(position: Int): String
    fun getPosition(value: String): Int
    fun getTextWithMaximumLength(): String
    fun getMaxIndex(): Int
    fun getMinIndex(): Int
}
