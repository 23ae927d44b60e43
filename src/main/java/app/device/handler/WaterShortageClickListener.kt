/*
 * Handles the water shortage screen's back and save actions and its discard-or-save dialog. Kind 2
 * (back) compares the starting and current values. When they match it leaves at once; otherwise it
 * opens a HintDialog whose Discard button goes to kind 4 and Save button to kind 5. Kind 3 saves
 * from a view. Kinds 0 and 4 close the dialog and leave, and kinds 1 and 5 save.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.WaterShortageCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class WaterShortageClickListener(private val fragment: WaterShortageCorrectionFragment, private val kind: Int) : Function1<Any, kotlin.Unit> {

    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                val dialog = it as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            1 -> {
                it as InfoDialog
                fragment.saveAndExit()
            }
            2 -> {
                it as View
                // For example, initial 10 and current 12 opens the dialog, while both at 10 leaves
                // without asking.
                if (fragment.initialValue != fragment.currentValue) {
                    // Unsaved changes: ask whether to discard or save them
                    val builder = HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    // Each button gets a new instance of this class, so its click re-enters invoke
                    // under kind 4 or 5. Those kinds expect an InfoDialog argument.
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), WaterShortageClickListener(fragment, 4))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), WaterShortageClickListener(fragment, 5))
                    builder.create(false).show()
                } else {
                    fragment.popBackStack()
                }
            }
            3 -> {
                it as View
                fragment.saveAndExit()
            }
            4 -> {
                val dialog = it as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            else -> {
                it as InfoDialog
                fragment.saveAndExit()
            }
        }
    }
}
