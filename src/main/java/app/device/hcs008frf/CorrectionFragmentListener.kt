/*
 * Routes the button, dialog and picker callbacks of the flow-meter correction screen to its
 * fragment, picking the behaviour by a fixed `kind` code. Kind 4 opens a percentage picker whose
 * result comes back through kind 5, which stores the picked number in `originalCorrection` and
 * updates the label. Kind 2 compares that field with the sub-device's `flowMeterCorrection` and
 * either leaves at once or shows a discard/save prompt whose buttons come back as kinds 6 and 7.
 * Each branch casts `arg` to the type that caller passes, so a wrong type throws
 * `ClassCastException`.
 */
package app.device.hcs008frf

import android.view.View
import app.dialog.InfoDialog
import app.dialog.UnitPickerDialog
import app.dialog.UnitType
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class CorrectionFragmentListener(val fragment: HCS008FRFCorrectionFragment, val kind: Int) : (Any?) -> Unit {
    /**
     * Kinds 0 and 6 both dismiss the dialog and leave; kinds 1, 3 and every code not listed here,
     * which includes 7, save instead.
     */
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.goBack()
            }

            1 -> {
                arg as InfoDialog
                fragment.saveCorrection()
            }

            2 -> {
                arg as View
                val hcs008frfCorrectionFragment = fragment
                val subDevice = hcs008frfCorrectionFragment.subDevice
                // Ask before leaving when the edited value differs from the device's stored correction
                if ((subDevice?.flowMeterCorrection ?: 0) != hcs008frfCorrectionFragment.originalCorrection) {
                    val dialogBuilder = DialogBuilder(fragment.getHostContext())
                    dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), CorrectionFragmentListener(fragment, 6))
                    dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), CorrectionFragmentListener(fragment, 7))
                    // Not cancelable, so the prompt can only close through the discard (kind 6) or
                    // save (kind 7) listener.
                    dialogBuilder.setCancelable(false).show()
                } else {
                    fragment.goBack()
                }
            }

            3 -> {
                arg as View
                fragment.saveCorrection()
            }

            4 -> {
                arg as View
                val hcs008frfCorrectionFragment = fragment
                // When editing is off, the tap is ignored.
                if (hcs008frfCorrectionFragment.canEdit) {
                    val qMUIDialog = hcs008frfCorrectionFragment.dialog
                    // Closes any dialog still showing first, so `fragment.dialog` only ever holds
                    // the picker opened here.
                    if (qMUIDialog != null && qMUIDialog.isShowing()) {
                        val qMUIDialog2 = hcs008frfCorrectionFragment.dialog
                        if (qMUIDialog2 != null) {
                            qMUIDialog2.dismiss()
                        }
                        hcs008frfCorrectionFragment.dialog = null
                    }
                    // The picker opens at the current value with a "%" unit, and its result comes
                    // back as a string through kind 5.
                    val pickerDialog = UnitPickerDialog(hcs008frfCorrectionFragment.getHostContext(), UnitType.FLOW_RATE, hcs008frfCorrectionFragment.originalCorrection, "%", CorrectionFragmentListener(fragment, 5))
                    hcs008frfCorrectionFragment.dialog = pickerDialog
                    pickerDialog.show()
                }
            }

            5 -> {
                val newValue = arg as String
                val fragment = fragment
                // `toInt()` throws `NumberFormatException` on a non-numeric string. For example,
                // "15" sets the field to 15 and the label to "15%".
                val intValue = newValue.toInt()
                fragment.originalCorrection = intValue
                val textView = fragment.tvCorrectionValue
                val sb = StringBuilder()
                sb.append(intValue)
                sb.append('%')
                textView.setText(sb.toString())
            }

            6 -> {
                val dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.goBack()
            }

            else -> {
                arg as InfoDialog
                fragment.saveCorrection()
            }
        }
    }
}
