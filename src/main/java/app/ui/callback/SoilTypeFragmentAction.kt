/*
 * Handles the back and save actions of SecondSensorSoilTypeFragment, with the behaviour chosen by
 * caseIndex. Index 2 compares selectedSoilType with originalSoilType. With no change it goes back,
 * and otherwise it shows a save prompt whose discard button is an instance with index 4 and whose
 * save button has index 5. Indices 0 and 4 dismiss the dialog and go back. Indices 1, 3 and any
 * unlisted index, including 5, call saveSoilType. Index 3 expects a View and the rest an
 * InfoDialog.
 */
package app.ui.callback

import android.view.View
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSoilTypeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class SoilTypeFragmentAction(
    private val fragment: SecondSensorSoilTypeFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                val customDialog = p1 as InfoDialog
                customDialog.dismiss()
                fragment.goBack()
            }

            1 -> {
                // Saving from a dialog does not dismiss it here, unlike the go-back paths.
                p1 as InfoDialog
                fragment.saveSoilType()
            }

            2 -> {
                p1 as View
                // Comparing against originalSoilType means that choosing a different soil and then
                // picking the first one again counts as no change.
                if (fragment.selectedSoilType != fragment.originalSoilType) {
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setContent(StringResolver.getText(StringKey.SAVE_HINT))
                        setNegativeButton(
                            StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT),
                            SoilTypeFragmentAction(fragment, 4)
                        )
                        setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_SAVE_TEXT),
                            SoilTypeFragmentAction(fragment, 5)
                        )
                        build(false).show()
                    }
                } else {
                    fragment.goBack()
                }
            }

            3 -> {
                p1 as View
                fragment.saveSoilType()
            }

            4 -> {
                val customDialog = p1 as InfoDialog
                customDialog.dismiss()
                fragment.goBack()
            }

            else -> {
                // Index 5, the save button of the prompt in case 2, lands here.
                p1 as InfoDialog
                fragment.saveSoilType()
            }
        }
    }
}
