/*
 * Thin top-level helpers that each wrap one call: reading fields of Business's home, mixing a
 * float or long into an integer hash, joining strings, finding views in several fragments, tagging
 * a Firebase field descriptor and applying the content font style. The helpers share no state, but
 * the StringBuilder ones change the builder they are given.
 */
package app.anim

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.util2.AppUtils
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.dialog.InputDialog
import app.strings.StringSplitter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import java.io.File

/**
 * mHome!! throws NullPointerException when Business has no home; a null rightCode comes back as
 * null.
 */
fun findRightCode(business: Business): Int? = business.mHome!!.rightCode

/**
 * Int arithmetic wraps on overflow. For seed 1, value 0f (hash code 0) and multiplier 31, the
 * result is 31 * (1 + 0) = 31.
 */
fun combineFloatHash(
    seed: Int,
    value: Float,
    multiplier: Int,
): Int = multiplier * (seed + value.hashCode())

/**
 * Long.hashCode xors the high and low 32 bits, so 5L hashes to 5. With seed 2 and multiplier 31,
 * the result is 31 * (2 + 5) = 217.
 */
fun combineLongHash(
    seed: Int,
    multiplier: Int,
    value: Long,
): Int = multiplier * (seed + value.hashCode())

fun trimmedLength(
    dialog: InputDialog,
    tag: String?,
    first: String,
    second: String,
    text: String,
): Int = StringSplitter.trim(text).toString().length

/**
 * Color.parseColor throws IllegalArgumentException when the joined text is not a color it
 * recognises.
 */
fun parseColorString(
    prefix: String,
    suffix: String,
): Int = Color.parseColor(prefix + suffix)

/**
 * requireView throws IllegalStateException when the fragment has no view, and the same holds for
 * every find*View helper here.
 */
fun findAccountSettingsView(
    fragment: AccountSettingsFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findChooseAllDeviceView(
    fragment: ChooseAllDeviceFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findChooseRealDeviceView(
    fragment: ChooseRealDeviceFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findRealDeviceViewByName(
    fragment: ChooseRealDeviceFragment,
    name: String,
    viewName: String,
): View? = AppUtils.findViewByName(fragment.requireView(), viewName)

fun findDeviceCorrectionView(
    fragment: DeviceCorrectionFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findHCC018FRFView(
    fragment: HCC018FRFFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findHCC018FRFSettingsView(
    fragment: HCC018FRFSettingsFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findStartWateringHumidityView(
    fragment: StartWateringHumidityFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

fun findWarningValueSettingsView(
    fragment: WarningValueSettingsFragment,
    id: Int,
    name: String,
): View = fragment.requireView().findViewById(id)

/**
 * A fresh AtProtobuf annotation carrying the tag is attached as a property of the descriptor being
 * built.
 */
fun withProtobufTag(
    tag: Int,
    builder: FieldDescriptor.Builder,
): FieldDescriptor =
    builder.withProperty(
        AtProtobuf.builder().tag(tag).build(),
    ).build()

fun exceptionFromNext(iterator: Iterator<*>): ClassCastException {
    // Fails with a NullPointerException when the next element is null
    iterator.next()!!.javaClass
    // This is reached only when next() gave a non-null element. The exception is returned, not
    // thrown.
    return ClassCastException()
}

/**
 * Like findRightCode, this throws NullPointerException when mHome is null.
 */
fun findOwnerId(business: Business): Int? = business.mHome!!.owner

/**
 * The index counts from the end: 1 gives the last element and list.size gives the first. An index
 * of 0, or one above size, throws IndexOutOfBoundsException.
 */
fun <T> getFromEnd(
    index: Int,
    list: List<T>,
): T = list[list.size - index]

/**
 * For text "abcdef", start 1 and trimEnd 2, this returns substring(1, 4) = "bcd". It throws when
 * start exceeds text.length - trimEnd.
 */
fun substringTrimmedEnd(
    trimEnd: Int,
    start: Int,
    text: String,
): String = text.substring(start, text.length - trimEnd)

/**
 * The file is appended through its toString, which is its path.
 */
fun appendFileToString(
    file: File,
    text: String,
): String = text + file

/**
 * The order is prefix, number, middle, index, suffix, so ("a", 3, 7, "-", "b") gives "a3-7b".
 */
fun buildKeyString(
    prefix: String,
    number: Int,
    index: Int,
    middle: String,
    suffix: String,
): String = prefix + number + middle + index + suffix

fun concatStrings(
    first: String,
    second: String,
): String = first + second

fun appendIntAndString(
    builder: StringBuilder,
    value: Int,
    text: String,
): String {
    // The builder is not cleared, so the result includes whatever it already held, and the
    // appended text stays in it afterwards.
    builder.append(value)
    builder.append(text)
    return builder.toString()
}

fun appendLongAndString(
    builder: StringBuilder,
    text: String,
    value: Long,
): String {
    builder.append(value)
    builder.append(text)
    return builder.toString()
}

fun appendTwoStrings(
    builder: StringBuilder,
    first: String,
    second: String,
): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun applyContentFontStyle(view: TextView) {
    UiConfigUtils.applyFontStyle(
        view,
        UiConfigHolder.getUiConfig().fontStyle.level_4_content,
    )
}

/**
 * Any non-null value throws ClassCastException, while null returns normally.
 */
fun assertNull(value: Any?) {
    if (value != null) {
        throw ClassCastException()
    }
}
