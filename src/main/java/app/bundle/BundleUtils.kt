package app.bundle

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import com.lorrotor.ralnolix.msg.EventMsg
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Small shared helpers: event-mode checks, argument bundles, value-and-unit text, list access
 * from the end, and the text styles of the UI config.
 */
object BundleUtils {
    private fun font() = UiConfigHolder.getUiConfig().fontStyle

    /** Whether [msg] was posted in [mode] ("single" or "multi"); [name] names the checked argument. */
    @JvmStatic fun isMode(msg: EventMsg, name: String, mode: String): Boolean {
        requireNotNull(msg) { name }
        return msg.mode == mode
    }
    @JvmStatic fun checkEquals(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkEvent(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkField(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkMessage(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkMessageType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkMsg(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkTarget(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun checkedEquals(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun containsAll(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun containsKeyValue(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun hasTag(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isEventFor(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isEventMessage(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isEventOf(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isEventType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isMessageMode(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isMessageType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isMsgTarget(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isMultiMessage(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isMultiMsg(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isSingleMessage(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isSingleMsg(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isTarget(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isValid(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isValidMessage(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun isValidMsg(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matches(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matchesEventType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matchesMsg(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matchesTag(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matchesTarget(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)
    @JvmStatic fun matchesType(msg: EventMsg, name: String, mode: String): Boolean = isMode(msg, name, mode)

    /** A new argument bundle; [value] must not be null ([name] names it). */
    @JvmStatic fun newBundle(value: Any?, name: String): Bundle {
        requireNotNull(value) { name }
        return Bundle()
    }
    @JvmStatic fun bundleFor(value: Any?, name: String): Bundle = newBundle(value, name)
    @JvmStatic fun bundleFromView(value: Any?, name: String): Bundle = newBundle(value, name)
    @JvmStatic fun create(value: Any?, name: String): Bundle = newBundle(value, name)
    @JvmStatic fun createBundle(value: Any?, name: String): Bundle = newBundle(value, name)
    @JvmStatic fun fromView(value: Any?, name: String): Bundle = newBundle(value, name)
    @JvmStatic fun viewBundle(value: Any?, name: String): Bundle = newBundle(value, name)

    @JvmStatic fun newIntBundle(value: Int, key: String): Bundle = Bundle().apply { putInt(key, value) }

    /** The value followed by its unit, e.g. 21.5 and "°C" give "21.5°C". */
    @JvmStatic fun appendUnit(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun concat(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun concatDecimal(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun formatDecimal(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun formatDecimalWithUnit(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun formatWithUnit(value: Any?, unit: Any?): String = value.toString() + unit
    @JvmStatic fun concatFloat(unit: Any?, value: Any?): String = value.toString() + unit
    @JvmStatic fun formatUnit(unit: Any?, value: Any?): String = value.toString() + unit
    @JvmStatic fun withUnit(unit: Any?, value: Any?): String = value.toString() + unit

    @JvmStatic fun appendDelimiter(text: Any?, delimiter: String): String = text.toString() + delimiter
    @JvmStatic fun appendWithSuffix(builder: StringBuilder, text: String?, suffix: Char): String =
        builder.append(text).append(suffix).toString()

    /** Numbers below ten get [pad] in front, e.g. 7 and "0" give "07". */
    @JvmStatic fun padLeft(value: Int, pad: String): String = pad + value
    @JvmStatic fun padNumber(value: Int, pad: String): String = pad + value

    @JvmStatic fun parseDate(pattern: String, text: String): Date? = SimpleDateFormat(pattern, Locale.getDefault()).parse(text)

    @JvmStatic fun scaleToString(value: BigDecimal, scale: Int, roundingMode: Int, expression: String = ""): String =
        value.setScale(scale, roundingMode).toString()
    @JvmStatic fun scaleToFloat(value: BigDecimal, scale: Int, roundingMode: Int, expression: String = ""): Float =
        scaleToString(value, scale, roundingMode, expression).toFloat()

    /** The [n]th element counted from the end: 1 is the last. */
    @JvmStatic fun <T> getFromEnd(n: Int, list: List<T>): T = list[list.size - n]
    @JvmStatic fun <T> elementFromEnd(n: Int, list: List<T>): T = getFromEnd(n, list)
    @JvmStatic fun <T> getItem(n: Int, list: List<T>): T = getFromEnd(n, list)

    @JvmStatic fun indexOutOfBounds(index: Int, list: List<*>): IndexOutOfBoundsException =
        IndexOutOfBoundsException("Index: $index, Size: ${list.size}")
    @JvmStatic fun errorAt(index: Int, list: List<*>): IndexOutOfBoundsException = indexOutOfBounds(index, list)

    /** From [from] toward [to] by fraction [t]. */
    @JvmStatic fun lerp(from: Float, to: Float, t: Float, rest: Float): Float = from + (to - from) * t

    /** The key's text with [old] replaced by [new], shown in [view]. */
    @JvmStatic fun setLocalizedText(key: StringKey, old: String, new: String?, view: TextView) {
        view.text = LocaleText.getText(key).replace(old, new.toString())
    }
    @JvmStatic fun setFormattedText(key: StringKey, old: String, new: String?, view: TextView) = setLocalizedText(key, old, new, view)
    @JvmStatic fun setReplacedText(key: StringKey, old: String, new: String?, view: TextView) = setLocalizedText(key, old, new, view)

    @JvmStatic fun setupMarqueeText(view: TextView) {
        view.ellipsize = TextUtils.TruncateAt.MARQUEE
        view.isSingleLine = true
        view.marqueeRepeatLimit = -1
        view.isSelected = true
    }

    @JvmStatic fun applyTitleFont(view: TextView) = view.applyFontStyle(font().level_1_title)
    @JvmStatic fun applyTitleStyle(view: TextView) = view.applyFontStyle(font().level_1_title)
    @JvmStatic fun applyLevel1TextStyle(view: TextView) = view.applyFontStyle(font().level_1_title)
    @JvmStatic fun applyLevel2TitleFont(view: TextView) = view.applyFontStyle(font().level_2_title)
    @JvmStatic fun applyItemTitleFont(view: TextView) = view.applyFontStyle(font().level_2_title)
    @JvmStatic fun applyLevel2ContentFont(view: TextView) = view.applyFontStyle(font().level_2_content)
    @JvmStatic fun applyContentFont(view: TextView) = view.applyFontStyle(font().level_3_content)
    @JvmStatic fun applyTextStyle(view: TextView) = view.applyFontStyle(font().level_3_content)
    @JvmStatic fun applyCountryStyle(view: TextView) = view.applyFontStyle(font().level_3_content)
    @JvmStatic fun applyLabelStyle(view: TextView) = view.applyFontStyle(font().level_3_title)
    @JvmStatic fun styleLabel(view: TextView) = view.applyFontStyle(font().level_3_title)
    @JvmStatic fun styleTab(view: TextView) = view.applyFontStyle(font().level_3_title)
    @JvmStatic fun applyCancelStyle(view: TextView) = view.applyFontStyle(font().level_2_content)
}
