/*
 * Routes the mist-mode settings screen's events to the fragment, and the integer mode fixed at
 * construction picks the action. The back path compares the current mist time and interval with
 * their saved copies. When they differ, it opens a save/discard prompt whose buttons are new
 * handlers for modes 7 and 8. The duration buttons open a PumpDurationDialog whose picked value
 * returns through mode 9 or the else branch, which stores it and refreshes the shown time. Each
 * branch casts its argument to the type its caller passes, so pairing a mode with the wrong caller
 * throws ClassCastException.
 */
package app.ralnolix.callbacks

import android.content.Context
import android.view.View
import app.dialog.InfoDialog
import app.dialog.PumpDurationDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleMistModeSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class MistModeClickHandler(private val fragment: BleMistModeSettingsFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                (p1 as View)
                // The unsaved-changes check runs only when launcherType is 1; any other launcher
                // goes straight back.
                if (fragment.launcherType == 1) {
                    // Both values must match their saved copies to leave silently; a change to
                    // either one brings up the prompt.
                    if (fragment.mistTime == fragment.savedMistTime && fragment.mistInterval == fragment.savedMistInterval) {
                        fragment.navigateBack()
                    } else {
                        fragment.hostContext.let {
                            DialogBuilder(it).apply {
                                setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                                setNegativeButton(StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), MistModeClickHandler(fragment, 7))
                                setPositiveButton(StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), MistModeClickHandler(fragment, 8))
                                create(false).show()
                            }
                        }
                    }
                } else {
                    fragment.navigateBack()
                }
            }
            1 -> {
                (p1 as Context)
                fragment.navigateBack()
            }
            2 -> {
                (p1 as View)
                fragment.save()
            }
            3 -> {
                (p1 as View)
                fragment.loader?.let { d ->
                    if (d.isShowing) { d.dismiss(); fragment.loader = null }
                }
                // Any loader still showing is dismissed first, so only one picker is held at a
                // time. The new dialog is kept in loader and reports to mode 10, which lands in
                // the else branch.
                PumpDurationDialog(fragment.hostContext, fragment.mistTime, StringResolver.getText(StringKey.MIST_MODE_MIST)).also { fragment.loader = it }.showWithCallback(MistModeClickHandler(fragment, 10))
            }
            4 -> {
                (p1 as View)
                fragment.loader?.let { d -> if (d.isShowing) { d.dismiss(); fragment.loader = null } }
                PumpDurationDialog(fragment.hostContext, fragment.mistInterval, StringResolver.getText(StringKey.MIST_MODE_INTERVAL)).also { fragment.loader = it }.showWithCallback(MistModeClickHandler(fragment, 9))
            }
            5 -> {
                (p1 as InfoDialog).dismiss()
                fragment.navigateBack()
            }
            6 -> {
                (p1 as InfoDialog)
                fragment.save()
            }
            7 -> {
                (p1 as InfoDialog).dismiss()
                fragment.navigateBack()
            }
            8 -> {
                (p1 as InfoDialog)
                fragment.save()
            }
            9 -> {
                val interval = p1 as Int
                fragment.savedMistInterval = interval
                // The value is split by 60, so 125 gives 2 and 5. The last argument 2 targets the
                // interval text, while the time branch passes 1.
                fragment.updateTimeText(interval / 60, interval % 60, 2)
            }
            else -> {
                // Reached by mode 10 and by any other mode not listed above.
                val time = p1 as Int
                fragment.savedMistTime = time
                fragment.updateTimeText(time / 60, time % 60, 1)
            }
        }
    }
}
