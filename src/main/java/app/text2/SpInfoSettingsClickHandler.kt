/*
 * Dispatches clicks on SpInfoSettingsFragment by action code. Codes 2 and 3 come from views. Back
 * leaves directly, or, with unsaved changes, opens a non-cancelable dialog whose buttons are new
 * handlers with codes 4 and 5; the save button calls saveSettings. Codes 0, 1, 4 and anything
 * above 4 receive an InfoDialog. The discard paths dismiss it and pop the back stack, while the
 * save paths only call saveSettings without dismissing it.
 */
package app.text2

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class SpInfoSettingsClickHandler(
    private val fragment: SpInfoSettingsFragment,
    private val action: Int
) : Function1<Any, Unit> {
    override fun invoke(param: Any) {
        // Negative codes also fall to the last branch, so they must be given an InfoDialog.
        when (action) {
            0 -> {
                onDiscardClick(fragment, param as InfoDialog)
            }
            1 -> {
                onSaveClick(fragment, param as InfoDialog)
            }
            2 -> {
                onBackClick(fragment, param as View)
            }
            3 -> {
                onSaveButtonClick(fragment, param as View)
            }
            4 -> {
                onDiscardConfirm(fragment, param as InfoDialog)
            }
            else -> {
                onSaveConfirm(fragment, param as InfoDialog)
            }
        }
    }

    private fun onDiscardClick(settingsFragment: SpInfoSettingsFragment, dialog: InfoDialog) {
        dialog.dismiss()
        settingsFragment.popBackStack()
    }

    private fun onSaveClick(settingsFragment: SpInfoSettingsFragment, dialog: InfoDialog) {
        settingsFragment.saveSettings()
    }

    // Asks whether to keep unsaved changes before leaving
    private fun onBackClick(settingsFragment: SpInfoSettingsFragment, view: View) {
        if (settingsFragment.hasUnsavedChanges()) {
            val builder = DialogBuilder(settingsFragment.getHostContext())
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            // Discard maps to code 4 and save to code 5, so both dialog buttons pass an InfoDialog
            // back into this handler.
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), SpInfoSettingsClickHandler(settingsFragment, 4))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SpInfoSettingsClickHandler(settingsFragment, 5))
            builder.setCancelable(false).show()
        } else {
            settingsFragment.popBackStack()
        }
    }

    private fun onSaveButtonClick(settingsFragment: SpInfoSettingsFragment, view: View) {
        settingsFragment.saveSettings()
    }

    private fun onDiscardConfirm(settingsFragment: SpInfoSettingsFragment, dialog: InfoDialog) {
        dialog.dismiss()
        settingsFragment.popBackStack()
    }

    private fun onSaveConfirm(settingsFragment: SpInfoSettingsFragment, dialog: InfoDialog) {
        settingsFragment.saveSettings()
    }
}
