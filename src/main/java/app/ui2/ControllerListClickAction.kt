/*
 * Runs one click or dialog-button action for the controller list fragment, chosen by kind. Kind 2
 * is the back path. With unsaved changes it opens a confirmation whose buttons are new instances
 * of this class with kinds 4 and 5, and otherwise it pops back.
 */
package app.ui2

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2ControllerListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Click and dialog callbacks of the controller list screen, selected by [kind].
 */
class ControllerListClickAction(
    private val fragment: HWS019WRF_V2ControllerListFragment,
    private val kind: Int,
) : Function1<Any, Unit> {
    /**
     * p1 must be a View for kinds 2 and 3 and an InfoDialog for all other kinds. A mismatch throws
     * ClassCastException.
     */
    override fun invoke(p1: Any) {
        val fragment = this.fragment
        when (this.kind) {
            // Kinds 0 and 4 take the same steps: dismiss the dialog, then pop back.
            0 -> {
                val it = p1 as InfoDialog
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                it.dismiss()
                fragment.popBackStack()
            }
            // Kinds 1, 3 and every kind from 5 up only call saveModules.
            1 -> {
                val it = p1 as InfoDialog
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                fragment.saveModules()
            }
            2 -> {
                val it = p1 as View
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                if (fragment.hasUnsavedChanges()) {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    // Discard maps to kind 4, which dismisses and pops back. Save maps to kind 5,
                    // which only saves.
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), ControllerListClickAction(fragment, 4))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), ControllerListClickAction(fragment, 5))
                    builder.setCancelable(false).show()
                } else {
                    fragment.popBackStack()
                }
            }
            3 -> {
                val it = p1 as View
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                fragment.saveModules()
            }
            4 -> {
                val it = p1 as InfoDialog
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                it.dismiss()
                fragment.popBackStack()
            }
            else -> {
                val it = p1 as InfoDialog
                HWS019WRF_V2ControllerListFragment.DEFAULT_POSITION
                fragment.saveModules()
            }
        }
    }
}
