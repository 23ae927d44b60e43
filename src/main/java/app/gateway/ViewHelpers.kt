/*
 * Small top-level helpers that each wrap one or two calls: building strings, logging through
 * Logger2, creating a Bundle or EventMsg, finding views inside fragments, showing a hint dialog
 * and applying UI-config styling. The ViewHelpers object re-exposes them as @JvmStatic methods so
 * Java callers can reach them as static calls. The object holds no state, and several of its
 * methods are two names over the same function. Styling reads UiConfigHolder.getUiConfig() on each
 * call, so it follows whatever config is current at that moment. Fragment view lookups need the
 * fragment's view to exist, because requireView throws otherwise.
 */
@file:Suppress("UNUSED_PARAMETER")

package app.gateway

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.UiConfigBean.ColorBean
import com.lorrotor.ralnolix.bean.UiConfigBean.FontBean
import com.lorrotor.ralnolix.bean.UiConfigBean.ImageBean
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import collections.CollectionUtils
import app.math.NumberUtils

/**
 * Joins the two parts with plain concatenation and logs them as an error under tag, so "load:" and
 * "fail" log "load:fail".
 */
fun logConcatenated(prefix: String, suffix: String, logger: Logger2, tag: String) {
    val text = prefix + suffix
    logger.logError(tag, text)
}

/**
 * Appends the four parts in order, and StringBuilder writes a null bean or null string as the text
 * "null" rather than skipping it.
 */
fun appendFontPair(builder: StringBuilder, first: FontBean?, separator: String?, second: FontBean?, suffix: String?) {
    builder.append(first)
    builder.append(separator)
    builder.append(second)
    builder.append(suffix)
}

/**
 * Compares the model code's text form exactly, so a null code never matches; if modelCode is 7,
 * only "7" matches and "07" does not.
 */
fun modelCodeMatches(model: DeviceModel, code: String?): Boolean {
    return code == model.modelCode.toString()
}

// Maps a numeric state code to its name; unknown codes give "null".
fun stateName(state: Int): String {
    // Codes run from 1 to 9 without gaps, so 0 and negative values fall to the else branch just as
    // codes above 9 do.
    return when (state) {
        1 -> "CONFIGURED"
        2 -> "STARTED"
        3 -> "PAUSED"
        4 -> "STOPPING"
        5 -> "PENDING_START"
        6 -> "PENDING_START_PAUSED"
        7 -> "PENDING_RELEASE"
        8 -> "ERROR"
        9 -> "RELEASED"
        else -> "null"
    }
}

/**
 * Scales the plan's minute and then shifts it: minute 30 with multiplier 2 and offset 5 gives 65,
 * and Int overflow wraps silently.
 */
fun planMinuteOffset(plan: PlanBeanNew, multiplier: Int, offset: Int): Int {
    return plan.minute * multiplier + offset
}

/**
 * Adds seed to the bean's hashCode and then scales the sum: a hashCode of 10, seed 3 and
 * multiplier 31 give 403.
 */
fun colorBeanHash(bean: ColorBean, seed: Int, multiplier: Int): Int {
    return (bean.hashCode() + seed) * multiplier
}

/**
 * Uses the same arithmetic as colorBeanHash, but over FontBean's hashCode.
 */
fun fontBeanHash(bean: FontBean, seed: Int, multiplier: Int): Int {
    return (bean.hashCode() + seed) * multiplier
}

fun imageBeanHash(bean: ImageBean, seed: Int, multiplier: Int): Int {
    return (bean.hashCode() + seed) * multiplier
}

/**
 * Each call makes a fresh Bundle, and readers must fetch the value with getInt and the same key.
 */
fun fragmentStringArg(value: Int, key: String): Bundle {
    val bundle = Bundle()
    bundle.putInt(key, value)
    return bundle
}

/**
 * requireView throws IllegalStateException when the fragment has no view, and the !! throws
 * NullPointerException when id is not in that view's hierarchy, so callers get either a non-null
 * View or an exception.
 */
fun findGatewaySettingsView(fragment: GatewaySettingsFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

/**
 * Uses the same lookup as findGatewaySettingsView, for this fragment type.
 */
fun findHws019WrfV2View(fragment: HWS019WRF_V2Fragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws019WrfV2SettingsView(fragment: HWS019WRF_V2SettingsFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws019WrfV2StyleView(fragment: HWS019WRF_V2StyleFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws388WrfInfoView(fragment: HWS388WRFInfoFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws388WrfV7View(fragment: HWS388WRF_V7Fragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws388WrfV7SettingsView(fragment: HWS388WRF_V7SettingsFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHws388WrfV7StyleView(fragment: HWS388WRF_V7StyleFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findHomeSettingsView(fragment: HomeSettingsFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

fun findUnitSettingsView(fragment: UnitSettingsFragment, id: Int, expression: String): View {
    return fragment.requireView().findViewById<View>(id)!!
}

/**
 * Looks the device up by the panel's panelId.MID and returns getMainDevice's result unchanged,
 * which may be null.
 */
fun findMainDevice(devicePanel: DevicePanel, business: Business): MainDevice? {
    return business.getMainDevice(devicePanel.panelId.MID)
}

/**
 * Each call builds a new EventMsg and sets only its mode.
 */
fun modeEventMessage(mode: String): EventMsg {
    return EventMsg().apply {
        this.mode = mode
    }
}

/**
 * Runs NumberUtils.checkRadix on checkedRadix first, then formats value in radix, so 255 in radix
 * 16 gives "ff" and -255 gives "-ff".
 */
fun toRadixString(checkedRadix: Int, value: Int, radix: Int, expression: String): String {
    NumberUtils.checkRadix(checkedRadix)
    return Integer.toString(value, radix)
}

/**
 * Returns characters from start up to length + offset, exclusive, so "gateway" with start 1,
 * length 3 and offset 1 gives "ate"; substring throws StringIndexOutOfBoundsException when start
 * is negative, start is past that end, or the end is past the text.
 */
fun substringTo(length: Int, offset: Int, text: String, expression: String, start: Int): String {
    return text.substring(start, length + offset)
}

/**
 * Puts the number before the text, so 5 and " min" give "5 min", while 5 and null give "5null".
 */
fun prefixedMessage(prefix: Int, value: String?): String {
    return prefix.toString() + value
}

/**
 * Starts the builder with prefix and then appends the number in decimal, so "id=" and 42L give
 * "id=42".
 */
fun prefixedNumber(value: Long, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

/**
 * Fills a newly created ArrayList through CollectionUtils.toCollection, so the caller gets a
 * different list object than the one passed in.
 */
fun copyToArrayList(list: List<Any?>): ArrayList<Any?> {
    val result = ArrayList<Any?>()
    CollectionUtils.toCollection(list, result)
    return result
}

/**
 * The default style is read from the current config at each call that omits the argument.
 */
fun ImageView.applyImageStyle(imageStyle: com.lorrotor.ralnolix.bean.UiConfigBean.ImageBean = UiConfigHolder.getUiConfig().imageStyle.img_important_icon) {
    UiConfigUtils.setImage(this, imageStyle)
}

/**
 * Sets the localized text as the dialog content before building, then shows the built dialog at
 * once.
 */
fun showGatewayDialog(strResId: StringKey, builder: DialogBuilder, hasConfirmButton: Boolean) {
    builder.setContent(LocaleText.getText(strResId))
    builder.build(hasConfirmButton).show()
}

/**
 * Logs only the exception's message, not its stack trace, and passes a null message straight to
 * logError.
 */
fun gatewayLogError(e: Exception, logger: Logger2, tag: String) {
    val message = e.message
    logger.logError(tag, message)
}

/**
 * Works the same way as gatewayLogError but accepts only NumberFormatException, logging just the
 * parse failure's message.
 */
fun logNumberFormatError(e: NumberFormatException, logger: Logger2, tag: String) {
    val message = e.message
    logger.logError(tag, message)
}

/** The model's code as text against [code]; see [modelCodeMatches]. */
fun DeviceModel.isModelCode(code: String?): Boolean = modelCodeMatches(this, code)

/** The helpers above under the names their callers use. */
object ViewHelpers {
    // These three methods all use the default important-icon style, so they style their views the
    // same way.
    @JvmStatic fun applyImportantIcon(view: ImageView) = view.applyImageStyle()
    @JvmStatic fun applyStatusIcon(view: ImageView) = view.applyImageStyle()
    @JvmStatic fun styleIconButton(view: ImageView) = view.applyImageStyle()
    // Labels get the level 3 content font and titles get the navigation title font, both taken
    // from the current config.
    @JvmStatic fun styleLabelText(view: TextView) = UiConfigUtils.setFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
    @JvmStatic fun styleTitleText(view: TextView) = UiConfigUtils.setFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.navigation_title)
    // Both methods put the number before the text, so 20 and "%" give "20%".
    @JvmStatic fun concatInt(value: Int, suffix: String?): String = prefixedMessage(value, suffix)
    @JvmStatic fun withUnit(value: Int, unit: String?): String = prefixedMessage(value, unit)
    // The cast holds because the top-level function always builds an ArrayList, but the element
    // type T is not checked at runtime.
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> copyToArrayList(list: List<T>): ArrayList<T> = app.gateway.copyToArrayList(list) as ArrayList<T>
    @JvmStatic fun findMainDevice(devicePanel: DevicePanel, business: Business): MainDevice? = app.gateway.findMainDevice(devicePanel, business)
    // Resolves name to an id at runtime in the app's package, and getIdentifier returns 0 when no
    // id has that name.
    @JvmStatic fun findViewByName(root: View, name: String): View? =
        root.findViewById(root.resources.getIdentifier(name, "id", root.context.packageName))
    @JvmStatic fun hashFontBean(bean: FontBean, seed: Int, multiplier: Int): Int = fontBeanHash(bean, seed, multiplier)
    // Both isModelCode and matchesPanelId route to modelCodeMatches, so changing that function
    // changes both.
    @JvmStatic fun isModelCode(model: DeviceModel, code: String?): Boolean = modelCodeMatches(model, code)
    @JvmStatic fun matchesPanelId(model: DeviceModel, code: String?): Boolean = modelCodeMatches(model, code)
    @JvmStatic fun logException(e: Exception, logger: Logger2, tag: String) = gatewayLogError(e, logger, tag)
    @JvmStatic fun logNumberFormatException(e: NumberFormatException, logger: Logger2, tag: String) = logNumberFormatError(e, logger, tag)
    @JvmStatic fun logJoined(prefix: String, suffix: String, logger: Logger2, tag: String) = logConcatenated(prefix, suffix, logger, tag)
    // Both newBundle and newIntBundle store value as an Int under key.
    @JvmStatic fun newBundle(value: Int, key: String): Bundle = fragmentStringArg(value, key)
    @JvmStatic fun newIntBundle(value: Int, key: String): Bundle = fragmentStringArg(value, key)
    @JvmStatic fun newModeMessage(mode: String): EventMsg = modeEventMessage(mode)
    // setOnClickListener also makes the view clickable, even when the listener is null.
    @JvmStatic fun setClickListener(view: View, listener: View.OnClickListener?) = view.setOnClickListener(listener)
    // The center flag is passed on as hasConfirmButton when the dialog is built.
    @JvmStatic fun showHintDialog(key: StringKey, builder: DialogBuilder, center: Boolean) = showGatewayDialog(key, builder, center)
    @JvmStatic fun showWithButton(key: StringKey, builder: DialogBuilder, center: Boolean) = showGatewayDialog(key, builder, center)
    @JvmStatic fun statusName(state: Int): String = stateName(state)
    // Returns the plan's minute times multiplier, plus offset.
    @JvmStatic fun toMinuteIndex(plan: PlanBeanNew, multiplier: Int, offset: Int): Int = planMinuteOffset(plan, multiplier, offset)
    // Java callers must still pass expression, because without @JvmOverloads the empty default is
    // only visible to Kotlin.
    @JvmStatic fun toRadixString(checkedRadix: Int, value: Int, radix: Int, expression: String = ""): String =
        app.gateway.toRadixString(checkedRadix, value, radix, expression)
}
