/*
 * Groups small stateless utilities used by several device screens: hash-combining arithmetic,
 * required-view lookups, string joining, a validation fan-out, a bitmap background swap and a
 * token-id-to-name table. Every view finder follows the same path. requireView() fetches the
 * fragment's root and throws IllegalStateException when the fragment has no view, either before
 * its view is created or after it is destroyed. findViewById then looks up the id, and a Kotlin
 * non-null check turns a missing id into a NullPointerException. None of the methods read or write
 * shared state, so they can be called in any order.
 */
package app.hash

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.LinearLayout
import collections.CollectionUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment
import kotlin.jvm.internal.Intrinsics

/**
 * A Kotlin object, so there is one instance and callers reach the members through the type name.
 */
object DeviceViewHelper {

    /**
     * For an Int, hashCode() is the value itself, so this computes (a + b) * multiplier; a = 3, b
     * = 4, multiplier = 31 gives 217, and large values wrap silently in 32-bit arithmetic.
     */
    fun combineHashInt(a: Int, b: Int, multiplier: Int): Int =
        (a.hashCode() + b) * multiplier

    /**
     * Boolean.hashCode() is 1231 for true and 1237 for false, so flag = true, a = 0, multiplier =
     * 31 gives 1231 * 31 = 38161.
     */
    fun combineHashBoolean(a: Int, multiplier: Int, flag: Boolean): Int =
        (flag.hashCode() + a) * multiplier

    // Each finder throws a NullPointerException described by `name` when the view is missing.
    fun findHcs003SettingsView(fragment: HCS003FRFSettingsFragment, id: Int, name: String): View {
        // Must be called while the fragment's view exists, for example not from onCreate or after
        // onDestroyView.
        val view = fragment.requireView().findViewById<View>(id)
        // The thrown message has the form "<name> must not be null", so passing the field or id
        // name makes a missing view easy to trace.
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findSensorSettingsView(fragment: SensorSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs008View(fragment: HCS008FRFFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs008SettingsView(fragment: HCS008FRFSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs008StyleView(fragment: HCS008FRFStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs012SettingsView(fragment: TELROVEXSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs012StyleView(fragment: TELROVEXStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findSecondSensorCorrectionView(fragment: SecondSensorCorrectionFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findSecondSensorSettingsView(fragment: SecondSensorSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findSecondSensorStyleView(fragment: SecondSensorStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs0528View(fragment: HCS0528ARFFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs0528SettingsView(fragment: HCS0528ARFSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs0528StyleView(fragment: HCS0528ARFStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    /**
     * The only generic finder: T is erased at runtime, so asking for the wrong view type fails
     * with ClassCastException at the caller's use of the result, not here.
     */
    fun <T : View> findHcs0530View(fragment: HCS0530THOFragment, id: Int, name: String): T {
        // A missing id yields null, which the check below rejects before the unchecked T reaches
        // the caller.
        val view = fragment.requireView().findViewById<T>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs0530SettingsView(fragment: HCS0530THOSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs0530StyleView(fragment: HCS0530THOStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs666View(fragment: HCS666FRF_XFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs666SettingsView(fragment: HCS666FRF_XSettingsFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    fun findHcs666StyleView(fragment: HCS666FRF_XStyleFragment, id: Int, name: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, name)
        return view
    }

    /**
     * With non-null inputs an empty string adds nothing, so concatThree("a", "", "b") gives "ab".
     */
    fun concatThree(a: String, b: String, c: String): String = a + b + c

    /**
     * Nullable operands go through String?.plus, which writes null as the text "null"; ("a", null,
     * "b", null, "c") gives "anullbnullc".
     */
    fun concatFive(a: String?, b: String?, c: String?, d: String?, e: String?): String =
        a + b + c + d + e

    /**
     * Checks a through e strictly in order, so if validate throws, the later values are never
     * checked.
     */
    fun checkValues(a: Int, b: Int, c: Int, d: Int, e: Int) {
        CollectionUtils.validate(a)
        CollectionUtils.validate(b)
        CollectionUtils.validate(c)
        CollectionUtils.validate(d)
        CollectionUtils.validate(e)
    }

    /**
     * The background is assigned before either bitmap is recycled. Recycling cannot be undone, so
     * callers must not draw or reuse bitmap or temp after this call.
     */
    fun setBackgroundAndRecycle(frame: LinearLayout, drawable: BitmapDrawable, bitmap: Bitmap, temp: Bitmap) {
        frame.background = drawable
        bitmap.recycle()
        temp.recycle()
    }

    // Token ids 1..10 map to their names; anything else yields "null".
    fun jsonTokenName(token: Int): String {
        // The result is the four-letter string "null", not a null reference, so an id of 0 or 11
        // still returns a non-null String.
        return when (token) {
            1 -> "BEGIN_ARRAY"
            2 -> "END_ARRAY"
            3 -> "BEGIN_OBJECT"
            4 -> "END_OBJECT"
            5 -> "NAME"
            6 -> "STRING"
            7 -> "NUMBER"
            8 -> "BOOLEAN"
            9 -> "NULL"
            10 -> "END_DOCUMENT"
            else -> "null"
        }
    }
}
