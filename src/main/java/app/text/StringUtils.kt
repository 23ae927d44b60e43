package app.text

import java.math.BigDecimal
import java.math.RoundingMode

/** Small text helpers shared across the screens. */
object StringUtils {
    @JvmStatic
    fun emptyIfNull(text: String?): String = text ?: ""

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun replace(text: String, old: String, new: String): String = text.replace(old, new)

    /** The text with each placeholder (e.g. "[name]") replaced by the value. */
    @JvmStatic
    fun fillPlaceholder(text: String, placeholder: String, value: String?): String = text.replace(placeholder, value.toString())

    @JvmStatic
    fun builderOf(text: String): StringBuilder = StringBuilder(text)

    /** The value rounded to scale decimals with the given BigDecimal rounding mode (4 = half up), as text. */
    @JvmStatic
    fun formatDecimal(value: BigDecimal, scale: Int, roundingMode: Int, message: String): String =
        checkNotNull(value.setScale(scale, RoundingMode.valueOf(roundingMode)).toString()) { message }
}
