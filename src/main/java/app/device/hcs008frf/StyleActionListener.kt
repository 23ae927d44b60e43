/*
 * Handles taps and dialog callbacks on the HCS008FRF style screen, with the action code fixed at
 * construction picking the branch in invoke. Picker branches open a dialog and register a new
 * listener with another code as its result callback: text colour (6) reports to 9 and transparency
 * (7) reports to 1, and both store the value on the fragment, then call applyStyle. The back
 * branch (4) checks hasUnsavedChanges and, when true, offers discard (code 10, which falls to
 * else) or save (code 0).
 */
package app.device.hcs008frf

import android.os.Bundle
import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/** Click and dialog callbacks of the HCS008FRF style screen; [action] selects the handler. */
class StyleActionListener(
    private val fragment: HCS008FRFStyleFragment,
    private val action: Int
) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        when (action) {
            0 -> {
                val dialog = param as InfoDialog
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                // Save choice from branch 4's unsaved-changes dialog; saveStyle does the work.
                fragment.saveStyle()
                Unit
            }
            // Receives the value picked in the transparency dialog of action 7, and then the style is
            // reapplied.
            1 -> {
                fragment.transparency = param as Int
                fragment.applyStyle()
                Unit
            }
            2 -> {
                val dialog = param as InfoDialog
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                // Dismissing before leaving keeps the dialog from outliving the screen.
                dialog.dismiss()
                fragment.navigateBack()
                Unit
            }
            3 -> {
                val dialog = param as InfoDialog
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                // Same saveStyle call as codes 0 and 5, reached with a dialog as param.
                fragment.saveStyle()
                Unit
            }
            4 -> {
                val view = param as View
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                // With no unsaved changes the screen closes at once without asking.
                if (!fragment.hasUnsavedChanges()) {
                    fragment.navigateBack()
                } else {
                    val hintBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                    hintBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    // Code 10 has no branch of its own, so discard runs else: dismiss the dialog
                    // and navigate back without saving.
                    hintBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), StyleActionListener(fragment, 10))
                    hintBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), StyleActionListener(fragment, 0))
                    hintBuilder.create(false).show()
                }
                Unit
            }
            5 -> {
                val view = param as View
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                fragment.saveStyle()
                Unit
            }
            6 -> {
                val view = param as View
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                val builder = ColorDiyDialog.DialogBuilder(fragment.hostContext)
                // The picker opens at the current colour, and the chosen colour arrives at code 9
                // as a String.
                builder.setColor(fragment.textColor)
                builder.setOnColorSelected(StyleActionListener(fragment, 9))
                builder.dialog.show()
                Unit
            }
            7 -> {
                val view = param as View
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                val builder = TransparentSetDialog.DialogBuilder(fragment.hostContext)
                // The picker starts at the current value, and the result arrives at code 1 as an
                // Int.
                builder.setTransparency(fragment.transparency)
                builder.setOnTransparencySelected(StyleActionListener(fragment, 1))
                builder.dialog.show()
                Unit
            }
            8 -> {
                val view = param as View
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                val bundle = Bundle()
                bundle.putString("MID", fragment.mainDeviceId)
                bundle.putInt("addr", fragment.deviceAddr)
                // backgroundTarget is passed as target, alongside the device id and address, to
                // the background picker.
                bundle.putString("target", fragment.backgroundTarget)
                val backgroundFragment = BackgroundSelectFragment()
                backgroundFragment.arguments = bundle
                fragment.startFragment(backgroundFragment)
                Unit
            }
            9 -> {
                val color = param as String
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                // The colour is kept as the String the dialog passes, and applyStyle redraws with
                // it.
                fragment.textColor = color
                fragment.applyStyle()
                Unit
            }
            else -> {
                // Reached by code 10 (discard) and any other unlisted code; param must be an
                // InfoDialog or the cast throws.
                val dialog = param as InfoDialog
                val defaultIndex = HCS008FRFStyleFragment.DEFAULT_INDEX
                dialog.dismiss()
                fragment.navigateBack()
                Unit
            }
        }
    }
}
