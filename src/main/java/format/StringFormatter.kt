package format

/** Joins a shown value and its unit ("21.5" + "℃" → "21.5℃"); the card holders call it under these names. */
object StringFormatter {
    @JvmStatic
    fun concatText(value: String, unit: String): String = value + unit

    @JvmStatic
    fun formatValueWithUnit(value: String, unit: String): String = value + unit

    @JvmStatic
    fun formatWithUnit(value: String, unit: String): String = value + unit

    @JvmStatic
    fun join(value: String, unit: String): String = value + unit

    @JvmStatic
    fun pair(value: String, unit: String): String = value + unit

    @JvmStatic
    fun withUnit(value: String, unit: String): String = value + unit
}
