/*
 * Handles click and dialog callbacks for the warning settings fragment as one function object
 * whose action code chooses the behaviour. The click actions 0 to 3 open dialogs or save, and they
 * build new handlers with other codes (6, 7, 8) as those dialogs' callbacks, so a picked duration
 * or a button press comes back into invoke. All state it reads and writes lives on the fragment,
 * such as warningDuration, the tracked dialog and the displayed texts.
 */
package app.device.hcs008frf

import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import app.dialog.WheelPickerDialog
import android.view.View
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.WaterVolumeDialog

class WarningFragmentHandler(
    private val fragment: HCS008FRFWarningFragment,
    private val action: Int
) : (Any?) -> Unit {

    /**
     * Each branch casts arg to the type its caller supplies; a mismatched type throws
     * ClassCastException.
     */
    override fun invoke(arg: Any?) {
        if (action == 0) {

            arg as View

            // Unsaved changes bring up a non-cancelable prompt whose discard button runs action 7
            // and whose save button runs action 8, which falls into the final branch.
            if (fragment.isValueChanged()) {
                HintDialog.DialogBuilder(fragment.getHostContext()).apply {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        WarningFragmentHandler(fragment, 7)
                    )
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        WarningFragmentHandler(fragment, 8)
                    )
                    setCancelable(false).show()
                }
            } else {
                fragment.navigateBack()
            }
        } else if (action == 1) {

            arg as View
            fragment.saveWarning()
        } else if (action == 2) {

            arg as View
            if (fragment.canEdit) {

                // Any earlier dialog still showing is dismissed and cleared first, so
                // fragment.dialog tracks only the new picker.
                if (fragment.dialog?.isShowing == true) {
                    fragment.dialog?.dismiss()
                    fragment.dialog = null
                }

                val dialog = WheelPickerDialog(
                    fragment.getHostContext(),
                    fragment.warningDuration,
                    fragment.timeHourUnit,
                    WarningFragmentHandler(fragment, 6)
                )

                fragment.dialog = dialog
                dialog.show()
            }
        } else if (action == 3) {

            arg as View

            WaterVolumeDialog.DialogBuilder(fragment.getHostContext()).apply {
                updateHint(1, LocaleText.getText(StringKey.WATER_USAGE_INPUT_HINT))
                setInputValue(fragment.warningValue.toFloat())
                // Text that toFloatOrNull cannot parse, such as an empty field, is ignored; a
                // parsed number is passed with the dialog to ActionDispatcher with code 0.
                setConfirmButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
                ) { volumeDialog, text -> text.toFloatOrNull()?.let { ActionDispatcher(fragment, 0)(volumeDialog, it) } }
            }.dialog.let { waterDialog ->

                waterDialog.show()
                waterDialog.focusInput()
            }
        } else if (action == 4) {

            (arg as BaseDialog).apply {
                dismiss()
                fragment.navigateBack()
            }
        } else if (action == 5) {

            (arg as BaseDialog).apply {
                fragment.saveWarning()
            }
        } else if (action == 6) {

            arg as String
            val updatedValue = arg

            // toInt throws NumberFormatException if the picker hands back a non-integer string.
            fragment.warningDuration = updatedValue.toInt()

            // For example, duration 3 with unit "h" shows "3 h" when the language needs a space
            // and "3h" otherwise.
            fragment.timeHourUnit.let { hours ->
                val hourText = if (Business.languageBean.needSpace) {
                    "${fragment.warningDuration} $hours"
                } else {
                    "${fragment.warningDuration}$hours"
                }
                fragment.tvDurationValue.text = hourText
            }

            // The placeholders are filled from the displayed texts, so tvDurationValue must
            // already be updated above; with the example, "[detection_cycle]" becomes "3 h".
            fragment.tvWarningHint.text = fragment.warningHintTemplate.let { hint ->

                val hintWithDuration =
                    hint.replace("[detection_cycle]", fragment.tvDurationValue.text.toString())

                hintWithDuration.replace("[water_usage]", fragment.tvUsageValue.text.toString())
            }
        } else if (action == 7) {

            (arg as BaseDialog).apply {
                dismiss()
                fragment.navigateBack()
            }
        } else {

            (arg as BaseDialog).apply {
                fragment.saveWarning()
            }
        }
    }
}
