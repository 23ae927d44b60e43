/*
 * Routes unit-settings events by kind. View clicks (kind 8 and up, plus any unlisted value) check
 * the setting home's rights and open a picker or save dialog. Picker answers (kinds 2 to 5)
 * rewrite one label and its bits in unitFlags, and dialog buttons (kinds 0, 1, 6 and 7) go back or
 * save. Each picker is seeded with the current choice, taken from unitFlags or the fragment's
 * codes, and gets a new instance of this class or a UnitChoiceCallback to handle the answer. The
 * flag bits are bit 1 for temperature, bit 2 for length, bit 4 for volume and bits 5 and 6 for air
 * pressure.
 */
package app.listener.click

import android.view.View
import app.dialog.InfoDialog
import app.util2.CurrencyManager
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DateFormat
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.UnitSelectDialog

// kind selects which unit-settings action this callback performs
class UnitSettingsCallback(
    private val fragment: UnitSettingsFragment,
    private val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(arg: Any) {
        when (kind) {
            // Kinds 0 and 6 do the same thing: they close the dialog passed in, then leave the
            // screen without saving.
            0 -> {
                val d = arg as InfoDialog
                d.dismiss()
                fragment.goBack()
            }

            // Kinds 1 and 7 both hand saving to the fragment's saveSettings.
            1 -> {
                val d = arg as InfoDialog
                fragment.saveSettings()
            }

            // which is the index picked in the volume picker opened by kind 13: 0 selects
            // unitVolumeL and clears bit 4, and any other index selects unitVolumeGal and sets it.
            2 -> {
                val which = arg as Int
                if (which == 0) {
                    fragment.tvVolume.text = fragment.unitVolumeL
                    // 0xEF is an 8-bit mask, so it also drops any bits above bit 7, e.g. 0x16
                    // becomes 0x06.
                    fragment.unitFlags = fragment.unitFlags and 0xEF
                } else {
                    fragment.tvVolume.text = fragment.unitVolumeGal
                    fragment.unitFlags = fragment.unitFlags or 0x10
                }
            }

            // This is the temperature answer from kind 10: index 0 clears bit 1 with 0xFD and any
            // other index sets it, e.g. 0x06 becomes 0x04 or stays 0x06.
            3 -> {
                val which = arg as Int
                if (which == 0) {
                    fragment.tvTemperature.text = fragment.unitCelsius
                    fragment.unitFlags = fragment.unitFlags and 0xFD
                } else {
                    fragment.tvTemperature.text = fragment.unitFahrenheit
                    fragment.unitFlags = fragment.unitFlags or 2
                }
            }

            // This is the length answer from kind 11; it uses bit 2 the same way: 0 clears it with
            // 0xFB and any other index sets it.
            4 -> {
                val which = arg as Int
                if (which == 0) {
                    fragment.tvLength.text = fragment.unitLenMm
                    fragment.unitFlags = fragment.unitFlags and 0xFB
                } else {
                    fragment.tvLength.text = fragment.unitLenIn
                    fragment.unitFlags = fragment.unitFlags or 4
                }
            }

            // Air pressure uses bits 5 and 6 as a three-way choice: 0 clears both, 1 sets only bit
            // 5 (0x20), and 2 or any higher index sets only bit 6 (0x40).
            5 -> {
                val which = arg as Int
                when (which) {
                    0 -> {
                        fragment.tvAirPressure.text = fragment.unitAirPressureMPA
                        fragment.unitFlags = fragment.unitFlags and 0x9F
                    }
                    1 -> {
                        fragment.tvAirPressure.text = fragment.unitAirPressureInHg
                        // Both steps are needed: or sets bit 5 and and 0xBF clears bit 6, so a
                        // previous 0x40 becomes 0x20 rather than 0x60.
                        fragment.unitFlags = (fragment.unitFlags or 0x20) and 0xBF
                    }
                    else -> {
                        fragment.tvAirPressure.text = fragment.unitAirPressureMmHg
                        // This mirrors the case above: 0x20 is cleared to 0x00 and then gains
                        // 0x40, so kind 12's (flags shr 5) and 3 reads back 2.
                        fragment.unitFlags = (fragment.unitFlags and 0xDF) or 0x40
                    }
                }
            }

            6 -> {
                val d = arg as InfoDialog
                d.dismiss()
                fragment.goBack()
            }

            7 -> {
                val d = arg as InfoDialog
                fragment.saveSettings()
            }

            // On a back click, unchanged units leave at once. If units changed, a user with edit
            // rights is asked first; anyone else leaves and the changes are dropped.
            8 -> {
                val v = arg as View
                if (!fragment.isUnitChanged()) {
                    fragment.goBack()
                } else {
                    // Without the right to edit the setting home, changes are dropped and we go back
                    run check@{
                        // With no setting home the check block is skipped and control falls
                        // through to goBack.
                        if (Business.mSettingHome != null) {
                            val home = Business.mSettingHome
                            val owner = home?.owner
                            // An owner value of 1 passes straight on; otherwise a null rightCode
                            // or any value other than 1 leaves the check block, which again ends
                            // in goBack.
                            if (owner == null || owner != 1) {
                                val rightCode = Business.mSettingHome?.rightCode ?: return@check
                                if (rightCode != 1) return@check
                            }
                            val builder = HintDialog.DialogBuilder(fragment.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                            builder.setNegativeButton(
                                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                                UnitSettingsCallback(fragment, 6)
                            )
                            builder.setPositiveButton(
                                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                                UnitSettingsCallback(fragment, 7)
                            )
                            // The dialog is not cancelable, so it closes only through its discard
                            // button (kind 6) or save button (kind 7).
                            builder.setCancelable(false).show()
                            // Returns from invoke so that the goBack below does not run while the
                            // dialog is open.
                            return
                        }
                    }
                    fragment.goBack()
                }
            }

            // This is a direct save click, with no confirmation dialog.
            9 -> {
                val v = arg as View
                fragment.saveSettings()
            }

            10 -> {
                val v = arg as View
                // With no setting home, or when the rights check fails, the click does nothing and
                // no picker opens.
                if (Business.mSettingHome != null) {
                    // Only the owner or a member with right code 1 may change units
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    val dialogBuilder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    // The current index is bit 1 of unitFlags, e.g. 0x06 shr 1 and 1 gives 1, so
                    // the second label is the current one; kind 3 handles the answer.
                    dialogBuilder.setUnits(
                        (fragment.unitFlags shr 1) and 1,
                        fragment.unitCelsius,
                        fragment.unitFahrenheit
                    )
                    dialogBuilder.setOnUnitSelectedListener(UnitSettingsCallback(fragment, 3))
                    dialogBuilder.dialog.show()
                }
            }

            11 -> {
                val v = arg as View
                if (Business.mSettingHome != null) {
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    val dialogBuilder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    // Bit 2 gives the current length index; kind 4 handles the answer.
                    dialogBuilder.setUnits(
                        (fragment.unitFlags shr 2) and 1,
                        fragment.unitLenMm,
                        fragment.unitLenIn
                    )
                    dialogBuilder.setOnUnitSelectedListener(UnitSettingsCallback(fragment, 4))
                    dialogBuilder.dialog.show()
                }
            }

            12 -> {
                val v = arg as View
                if (Business.mSettingHome != null) {
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    val dialogBuilder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    // Two bits give an index from 0 to 2, e.g. 0x40 shr 5 and 3 gives 2, matching
                    // the third label; kind 5 handles the answer.
                    dialogBuilder.setUnits(
                        (fragment.unitFlags shr 5) and 3,
                        fragment.unitAirPressureMPA,
                        fragment.unitAirPressureInHg,
                        fragment.unitAirPressureMmHg
                    )
                    dialogBuilder.setOnUnitSelectedListener(UnitSettingsCallback(fragment, 5))
                    dialogBuilder.dialog.show()
                }
            }

            13 -> {
                val v = arg as View
                if (Business.mSettingHome != null) {
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    val dialogBuilder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    // Bit 4 gives the current volume index; kind 2 handles the answer.
                    dialogBuilder.setUnits(
                        (fragment.unitFlags shr 4) and 1,
                        fragment.unitVolumeL,
                        fragment.unitVolumeGal
                    )
                    dialogBuilder.setOnUnitSelectedListener(UnitSettingsCallback(fragment, 2))
                    dialogBuilder.dialog.show()
                }
            }

            14 -> {
                val v = arg as View
                if (Business.mSettingHome != null) {
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    // The ids skip 2, 6 and 7, so a list position differs from the id, and the
                    // loop below maps one to the other.
                    val dateFormats = ArrayList<DateFormat>()
                    dateFormats.add(DateFormat(0, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_0)))
                    dateFormats.add(DateFormat(1, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_1)))
                    dateFormats.add(DateFormat(3, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_3)))
                    dateFormats.add(DateFormat(4, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_4)))
                    dateFormats.add(DateFormat(5, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_5)))
                    dateFormats.add(DateFormat(8, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_8)))
                    dateFormats.add(DateFormat(9, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_9)))
                    dateFormats.add(DateFormat(10, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_10)))
                    dateFormats.add(DateFormat(11, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_11)))
                    dateFormats.add(DateFormat(12, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_12)))
                    dateFormats.add(DateFormat(13, LocaleText.getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_13)))

                    val builder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    val selectedId = fragment.dateFormatCode
                    var selectedPosition = 0
                    // Finds the position of the stored id, e.g. dateFormatCode 8 gives position 5.
                    // With no match the position stays 0, and if ids repeat the last match wins.
                    for ((index, format) in dateFormats.withIndex()) {
                        if (format.id == selectedId) {
                            selectedPosition = index
                        }
                    }
                    // The adapter is filled directly rather than through setUnits, and
                    // notifyDataSetChanged makes the list redraw with the new items and selection.
                    val adapter = builder.dialog.unitAdapter
                    adapter.items = dateFormats
                    adapter.selectedPosition = selectedPosition
                    adapter.showSelection = false
                    adapter.notifyDataSetChanged()

                    // UnitChoiceCallback kind 0 casts the picked row back to DateFormat and stores
                    // its id, not its position.
                    builder.setOnUnitSelectedListener(UnitChoiceCallback(dateFormats, fragment,
                        0
                    ))
                    builder.dialog.show()
                }
            }

            else -> {
                val v = arg as View
                if (Business.mSettingHome != null) {
                    val home = Business.mSettingHome
                    val owner = home?.owner
                    if (owner == null || owner != 1) {
                        val rightCode = Business.mSettingHome?.rightCode ?: return
                        if (rightCode != 1) return
                    }
                    // Currency follows the same pattern as dates, but rows are keyed by code, and
                    // showSelection is true where the date list sets it false.
                    val currencies = CurrencyManager.getCurrencyList()
                    val builder = UnitSelectDialog.DialogBuilder(fragment.hostContext)
                    val currentCode = fragment.currentCurrency
                    // If no currency code matches currentCurrency, position 0 stays selected; if
                    // codes repeat, the last match wins.
                    var selectedPosition = 0
                    for ((index, currency) in currencies.withIndex()) {
                        if (currency.code == currentCode) {
                            selectedPosition = index
                        }
                    }
                    val adapter = builder.dialog.unitAdapter
                    adapter.items = currencies
                    adapter.selectedPosition = selectedPosition
                    adapter.showSelection = true
                    adapter.notifyDataSetChanged()
                    // UnitChoiceCallback kind 1 stores the picked code and shows code 0 with the
                    // COMMON_OTHERS text.
                    builder.setOnUnitSelectedListener(UnitChoiceCallback(currencies, fragment,
                        1
                    ))
                    builder.dialog.show()
                }
            }
        }
    }
}
