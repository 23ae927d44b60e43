/*
 * Routes button and dialog callbacks of SecondSensorCorrectionFragment through one Function1, with
 * caseIndex fixed at construction choosing the behaviour. Cases 0, 2 and 4 save the correction.
 * Case 1 and any unlisted index dismiss the dialog and go back. Cases 5 and 6 zero one correction
 * value and refresh. Case 3 leaves at once when nothing changed, or else opens a save-or-discard
 * prompt whose buttons are new instances of this class with indices 7 and 0.
 */
package app.ui.callback

import android.view.View
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class CorrectionFragmentAction(
    private val fragment: SecondSensorCorrectionFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                // The cast only checks that the callback came from an InfoDialog, since any other
                // type throws ClassCastException before saving. Unlike the discard path, the
                // dialog is not dismissed here.
                p1 as InfoDialog
                fragment.saveCorrection()
            }

            1 -> {
                val customDialog = p1 as InfoDialog
                customDialog.dismiss()
                fragment.goBack()
            }

            2 -> {
                p1 as InfoDialog
                fragment.saveCorrection()
            }

            3 -> {
                p1 as View
                if (!fragment.hasChanges()) {
                    fragment.goBack()
                } else {
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setContent(StringResolver.getText(StringKey.SAVE_HINT))
                        setNegativeButton(
                            StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), CorrectionFragmentAction(fragment, 7)
                        )
                        setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), CorrectionFragmentAction(fragment, 0)
                        )
                        build(false).show()
                    }
                }
            }

            4 -> {
                p1 as View
                fragment.saveCorrection()
            }

            5 -> {
                p1 as View
                // Only illumination is reset to 0 and temperature is left untouched, then
                // refreshValues(false) redraws the screen.
                fragment.illumination = 0
                fragment.refreshValues(false)
            }

            6 -> {
                p1 as View
                // Mirror of case 5 for temperature, leaving illumination as it is.
                fragment.temperature = 0
                fragment.refreshValues(false)
            }

            else -> {
                val customDialog = p1 as InfoDialog
                customDialog.dismiss()
                fragment.goBack()
            }
        }
    }
}
