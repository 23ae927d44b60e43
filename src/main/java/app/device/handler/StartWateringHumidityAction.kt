/*
 * Applies picker results to the fragment. The time pickers pass hour and minute as Ints, which are
 * stored before refreshUi redraws. The amount dialog passes itself and a Float volume, which is
 * stored, formatted into tvVolume in the home's volume unit, and then the dialog is dismissed.
 */
package app.device.handler

import app.dialog.WaterAmountDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import java.math.BigDecimal
import kotlin.math.floor

/**
 * Callbacks of `StartWateringHumidityFragment`. Action codes:
 *  - 0 = end time picked (hour, minute)
 *  - 1 = start time picked (hour, minute)
 *  - other = water volume picked in the amount dialog (dialog, litres)
 */
class StartWateringHumidityAction(
    private val fragment: StartWateringHumidityFragment,
    private val action: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(
        arg0: Any?,
        arg1: Any?
    ) {
        when (action) {
            0 -> {
                val intTime = (arg0 as Int)
                val i = (arg1 as Int)
                fragment.endHour = intTime
                fragment.endMinute = i
                fragment.refreshUi()
            }

            1 -> {
                val intTime = (arg0 as Int)
                val i = (arg1 as Int)
                fragment.startHour = intTime
                fragment.startMinute = i
                fragment.refreshUi()
            }

            else -> {
                (arg0 as WaterAmountDialog)
                (arg1 as Float)
                fragment.waterVolume = arg1
                // Zero shows the "none" text in either unit. volumeUnit 0 shows litres, and any
                // other value, including a missing home, shows gallons.
                fragment.tvVolume.text = if (fragment.waterVolume == 0.0f) {
                    LocaleText.getText(StringKey.DEVICE_BAT_NONE)
                } else {
                    if (Business.mHome?.volumeUnit == 0) {
                        // Whole litres drop the decimal, so 5.0 shows "5". Fractional litres round
                        // half-up to one place from the Float's string form, so 2.35 shows "2.4".
                        if (fragment.waterVolume != floor(
                                fragment.waterVolume
                            )
                        ) {
                            BigDecimal(
                                fragment.waterVolume.toString()
                            ).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toString() + LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                        } else {
                            fragment.waterVolume.toInt().toString() +
                                LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                        }
                    } else {
                        // Litres to US gallons, shown capped at 15.
                        val bigDecimal = BigDecimal(
                            (fragment.waterVolume * 0.2642f).toString()
                        ).setScale(1, BigDecimal.ROUND_HALF_UP)
                        // Rounding happens before the cap. For example, 10 L gives 2.642, shown as
                        // "2.6". 60 L gives 15.852, which rounds to 15.9, is capped to 15 and
                        // shows "15". A small volume such as 0.1 L rounds to 0.0 and shows "0"
                        // gallons.
                        val e = bigDecimal.toFloat()
                        val floorE = if (e > 15.0f) 15.0f else e
                        if (floorE != floor(floorE)) {
                            BigDecimal(floorE.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toString() + LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                        } else {
                            floorE.toInt().toString() +
                                LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                        }
                    }
                }
                // The dialog is dismissed only in this branch, after tvVolume has been set.
                arg0.dismiss()
            }
        }
    }
}
