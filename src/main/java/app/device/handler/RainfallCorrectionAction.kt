/*
 * The action code chosen at construction routes clicks and dialog buttons to the fragment. arg1
 * must be a View for codes 0 to 2 and an InfoDialog for the rest, or the cast fails, and each cast
 * lets later lines use arg1 as that type. Going back with unsaved changes builds a dialog whose
 * buttons are new instances with codes 5 and 6, so its callbacks return to this class.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Click and dialog-button handler for RainfallCorrectionFragment. Action
 * codes:
 *  - 0 = back: leave if nothing changed, else ask whether to save
 *  - 1 = save button
 *  - 2 = reset button (correction back to 0)
 *  - 3, 5 = dialog "Discard": dismiss the dialog and leave
 *  - 4, other = dialog "Save": save the correction
 */
class RainfallCorrectionAction(
    private val fragment: RainfallCorrectionFragment,
    private val action: Int,
) : (Any?) -> Unit {
    override fun invoke(arg1: Any?) {
        when (action) {
            0 -> {
                (arg1 as View)
                // A change is detected only by comparing the fragment's current param hex string
                // with originalParam.
                if (fragment.originalParam == fragment.currentParamHex()) {
                    fragment.popBackStack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), RainfallCorrectionAction(fragment, 5))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), RainfallCorrectionAction(fragment, 6))
                    // Because the dialog is not cancelable, Discard or Save are the only ways to
                    // close it.
                    builder.setCancelable(false).show()
                }
            }

            1 -> {
                (arg1 as View)
                fragment.saveRainfallCorrection()
            }

            2 -> {
                (arg1 as View)
                fragment.correctionValue = 0
                fragment.updateValueView(false)
            }

            3 -> {
                (arg1 as InfoDialog)
                arg1.dismiss()
                fragment.popBackStack()
            }

            // Saving from the dialog does not dismiss arg1 here, unlike the discard codes.
            4 -> {
                (arg1 as InfoDialog)
                fragment.saveRainfallCorrection()
            }

            5 -> {
                (arg1 as InfoDialog)
                arg1.dismiss()
                fragment.popBackStack()
            }

            else -> {
                (arg1 as InfoDialog)
                fragment.saveRainfallCorrection()
            }
        }
    }
}
