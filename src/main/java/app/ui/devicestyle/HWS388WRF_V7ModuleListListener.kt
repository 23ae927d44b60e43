/*
 * Handles the module list screen's back, save and dialog-button events, choosing the action by the
 * type passed at construction. Types 0 and 4 dismiss the InfoDialog and go back, types 1, 3 and 5
 * save the modules, and type 2 either goes back or asks whether to save unsaved changes.
 */
package app.ui.devicestyle

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey

/**
 * Callback
 */
internal class HWS388WRF_V7ModuleListListener(val fragment: HWS388WRF_V7ModuleListFragment, val type: Int) : Function1 <Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (type) {
            0 -> {
                // Each branch casts the argument to the type it expects, and a mismatch throws
                // ClassCastException.
                arg as InfoDialog
                arg.dismiss()
                fragment.goBack()
            }

            1 -> {
                arg as InfoDialog
                fragment.saveModules()
            }

            2 -> {
                arg as View
                if (fragment.hasChanges().not()) { fragment.goBack() }
                else {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                    // The discard button maps to type 4 and the save button to type 5, so the
                    // dialog's choice comes back into this same class.
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), HWS388WRF_V7ModuleListListener(fragment, 4))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), HWS388WRF_V7ModuleListListener(fragment, 5))
                    builder.create(false).show()
                }
            }

            3 -> {
                arg as View
                fragment.saveModules()
            }

            4 -> {
                arg as InfoDialog
                arg.dismiss()
                fragment.goBack()
            }

            else -> {
                arg as InfoDialog
                fragment.saveModules()
            }
        }
    }
}
