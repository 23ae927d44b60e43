/*
 * Dispatches clicks and dialog results for the mist mode settings screen, choosing what to do by
 * the action id fixed at construction. The argument type depends on that id: a View for ids 0 to
 * 3, an InfoDialog for 4, 5, 7 and 8, and an Int for 6 and every other id. Dialogs opened here get
 * new listeners of this same class with other ids, so leaving goes from 0 to 7 or 8, and the
 * pickers go from 2 to 9 and from 3 to 6. All state lives on the fragment, which every branch
 * reads or writes: mistTime, mistInterval, their original values and pendingTask.
 */
package app.controller.settings

import android.view.View
import app.dialog.InfoDialog
import app.dialog.PumpDurationDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.MistModeSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * An argument of the wrong type for the id fails at the cast in its branch.
 */
class MistModeActionListener(
    @JvmField val fragment: MistModeSettingsFragment,
    @JvmField val actionId: Int
) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        when (actionId) {
            0 -> { // Leave, asking to save first when the values were changed
                val btn = param as View
                // Only launcher type 1 checks for unsaved edits; any other type leaves straight away.
                if (fragment.launcherType != 1) {
                    fragment.popBackStack()
                    return
                }
                // A difference in either value from its original counts as unsaved, so the hint
                // appears; when both match, the screen closes with no prompt.
                val changed = fragment.originalMistTime != fragment.mistTime ||
                        fragment.originalMistInterval != fragment.mistInterval
                if (!changed) {
                    fragment.popBackStack()
                } else {
                    val dialog = HintDialog.DialogBuilder(fragment.getHostContext())
                    dialog.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    // Discard uses id 7 and save uses id 8, and both branches cast their argument
                    // to InfoDialog.
                    val listener7 = MistModeActionListener(fragment, 7)
                    dialog.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        listener7
                    )
                    dialog.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        MistModeActionListener(fragment, 8)
                    )
                    // Because the hint cannot be cancelled, the user has to pick discard or save
                    // to close it.
                    dialog.setCancelable(false).show()
                }
            }
            1 -> { // Save
                val btn = param as View
                fragment.saveSettings()
            }
            2 -> { // Pick the mist time
                val btn = param as View
                // Only one picker is kept in pendingTask, so a picker that is still showing is
                // dismissed before the new one takes its place.
                val pending = fragment.pendingTask
                if (pending != null && pending.isShowing) {
                    fragment.pendingTask?.dismiss()
                    fragment.pendingTask = null
                }
                val dialog = PumpDurationDialog(
                    fragment.getHostContext(), fragment.mistTime,
                    LocaleText.getText(StringKey.MIST_MODE_MIST)
                )
                // The dialog is stored before it is shown, so a later tap on either picker can
                // find it and dismiss it.
                fragment.pendingTask = dialog
                val listener9 = MistModeActionListener(fragment, 9)
                // The chosen value comes back under id 9, which the else branch handles.
                dialog.showWithCallback(listener9)
            }
            3 -> { // Pick the mist interval
                val btn = param as View
                val pending = fragment.pendingTask
                if (pending != null && pending.isShowing) {
                    fragment.pendingTask?.dismiss()
                    fragment.pendingTask = null
                }
                val dialog = PumpDurationDialog(
                    fragment.getHostContext(), fragment.mistInterval,
                    LocaleText.getText(StringKey.MIST_MODE_INTERVAL)
                )
                fragment.pendingTask = dialog
                val listener6 = MistModeActionListener(fragment, 6)
                dialog.showWithCallback(listener6)
            }
            4 -> { // Discard and leave
                val dialog = param as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            5 -> { // Save
                val dialog2 = param as InfoDialog
                fragment.saveSettings()
            }
            6 -> { // Interval dialog result
                val interval = param as Int
                fragment.mistInterval = interval
                // The value is split by 60 for display, so 125 gives 2 and 5; the last argument 2
                // marks the interval, and 1 marks the mist time below.
                fragment.updateTimeText(interval / 60, interval % 60, 2)
            }
            7 -> { // Discard and leave (from the save hint)
                val dialog = param as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            8 -> { // Save (from the save hint)
                val dialog = param as InfoDialog
                fragment.saveSettings()
            }
            else -> { // Mist time dialog result
                val time = param as Int
                fragment.mistTime = time
                fragment.updateTimeText(time / 60, time % 60, 1)
            }
        }
    }
}
