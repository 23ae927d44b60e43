/*
 * Turns DeviceCorrectionFragment events into correction values stored on the fragment, choosing
 * the handler by the caseIndex given at construction. Input strings are converted from the home's
 * current display unit in Business.mHome into the integer form the fragment keeps, and then
 * refreshValues() redraws. The back, discard and save cases decide whether unsaved changes are
 * kept, using a HintDialog whose buttons are new instances of this class.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import java.math.BigDecimal
import java.math.RoundingMode

internal class DeviceCorrectionAction(
    private val fragment: DeviceCorrectionFragment,
    private val caseIndex: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                p1 as String
                DeviceCorrectionFragment.ZERO
                val currUnit = Business.mHome?.airPressureUnit
                // Unit 0 stores the integer unchanged; unit 2 divides by 0.7500617 and unit 1
                // divides by 0.02953, both rounded half up. Example: "750" in unit 2 gives 999.92,
                // stored as 1000; "0.59" in unit 1 gives about 19.98, stored as 20. A null or
                // other unit leaves the value as it was. Units 0 and 2 parse with toInt(), which
                // throws NumberFormatException for a string with a decimal point.
                if (currUnit != null && currUnit == 0) {
                    fragment.airPressureCorrection = p1.toInt()
                } else if (currUnit != null && currUnit == 2) {
                    fragment.airPressureCorrection = BigDecimal(p1.toInt() / 0.7500617).setScale(0, RoundingMode.HALF_UP).toInt()
                } else if (currUnit != null && currUnit == 1) {
                    fragment.airPressureCorrection = BigDecimal(p1.toFloat() / 0.02953).setScale(0, RoundingMode.HALF_UP).toInt()
                }
                fragment.refreshValues()
            }
            1 -> {
                p1 as String
                DeviceCorrectionFragment.ZERO
                val currUnit = Business.mHome?.temperatureUnit
                if (currUnit != null && currUnit == 0) {
                    // Input is truncated to tenths, then scaled by 1.8 and rounded half up: "2.5"
                    // gives 25, then 45. Unit 1 keeps the tenths as they are, so "2.5" stores 25.
                    val tenths = (p1.toFloat() * 10).toInt()
                    fragment.backlightCorrection = BigDecimal(tenths * 1.8).setScale(0, RoundingMode.HALF_UP).toInt()
                } else if (currUnit != null && currUnit == 1) {
                    fragment.backlightCorrection = (p1.toFloat() * 10).toInt()
                }
                fragment.refreshValues()
            }
            2 -> {
                p1 as String
                DeviceCorrectionFragment.ZERO
                val currUnit = Business.mHome?.temperatureUnit
                if (currUnit != null && currUnit == 0) {
                    val tenths = (p1.toFloat() * 10).toInt()
                    fragment.tempCorrection = BigDecimal(tenths * 1.8).setScale(0, RoundingMode.HALF_UP).toInt()
                    // Only the unit 0 result is clamped to -100..100: "6.0" gives 60, then 108,
                    // stored as 100. The backlight case above has no such clamp.
                    if (fragment.tempCorrection > 100) {
                        fragment.tempCorrection = 100
                    }
                    if (fragment.tempCorrection < -100) {
                        fragment.tempCorrection = -100
                    }
                } else if (currUnit != null && currUnit == 1) {
                    fragment.tempCorrection = (p1.toFloat() * 10).toInt()
                }
                fragment.refreshValues()
            }
            3 -> {
                p1 as InfoDialog
                DeviceCorrectionFragment.ZERO
                p1.dismiss()
                fragment.goBack()
            }
            4 -> {
                p1 as InfoDialog
                DeviceCorrectionFragment.ZERO
                fragment.saveCorrection()
            }
            5 -> {
                p1 as View
                DeviceCorrectionFragment.ZERO
                if (!fragment.isParamChanged) {
                    fragment.goBack()
                } else {
                    // Because the dialog cannot be cancelled, the user must choose: discard routes
                    // to case 3 (dismiss, then go back), and save routes to case 4, which saves
                    // without dismissing the dialog here.
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), DeviceCorrectionAction(fragment, 3))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), DeviceCorrectionAction(fragment, 4))
                    builder.setCancelable(false).show()
                }
            }
            6 -> {
                p1 as View
                DeviceCorrectionFragment.ZERO
                fragment.saveCorrection()
            }
            7 -> {
                p1 as InfoDialog
                DeviceCorrectionFragment.ZERO
                p1.dismiss()
                fragment.goBack()
            }
            8 -> {
                p1 as InfoDialog
                DeviceCorrectionFragment.ZERO
                fragment.saveCorrection()
            }
            else -> {
                p1 as String
                DeviceCorrectionFragment.ZERO
                // toInt() rejects decimal strings with NumberFormatException, and the value is
                // stored without unit conversion or clamping.
                fragment.humidityCorrection = p1.toInt()
                fragment.refreshValues()
            }
        }
    }
}
