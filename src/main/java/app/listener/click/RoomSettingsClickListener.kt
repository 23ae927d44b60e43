/*
 * Handles the room settings screen's clicks and dialog buttons, with one callback per instance
 * chosen by action. Action 0 is the leave path: if the selection flag is set or the panel list
 * differs from the adapter's list, it shows a save/discard HintDialog whose buttons are further
 * instances of this class; otherwise it pops the fragment. Action 2 opens a name editor whose save
 * button goes to EditDialogClickListener with action 8. Actions 1, 3, 5, 7 and 9 call saveChanges,
 * while 4, 6, 8 and any action outside 0 to 9 dismiss the InfoDialog passed as p1 and pop back.
 */
package app.listener.click

import app.dialog.InfoDialog
import app.device.hcs008frf.ActionDispatcher as EditDialogClickListener
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

// Click and dialog callbacks of RoomSettingsFragment; action selects which one this instance handles.
class RoomSettingsClickListener(val fragment: RoomSettingsFragment, val action: Int) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (action) {
            0 -> {
                // When the selection flag is set, the dialog routes discard to action 8 and save
                // to action 9; the other dialogs below use 10 and 1, which do the same work.
                if (fragment.hasSelectionChanged) {
                    val hintDialogBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                    hintDialogBuilder.setMessage(
                        LocaleText.getText(
                            StringKey.SAVE_HINT
                        )
                    )
                    hintDialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        RoomSettingsClickListener(fragment, 8))
                    hintDialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        RoomSettingsClickListener(fragment, 9))
                    val dialog = hintDialogBuilder.create(false)
                    dialog.show()
                } else {
                    // With equal list sizes, the order is compared by panel ID at each index;
                    // differing sizes count as a change without any comparison.
                    if (fragment.selectedPanels.size == fragment.selectAdapter.panels.size) {
                        // Leave without asking only when the panel order is unchanged.
                        var changed = false
                        // Example: selected IDs [3, 5] against adapter IDs [5, 3] differ at index
                        // 0, so the dialog is shown once and the loop stops; [3, 5] against [3, 5]
                        // reaches the end and pops.
                        for (i in 0 until fragment.selectedPanels.size) {
                            if (fragment.selectedPanels[i].ID != fragment.selectAdapter.panels[i].ID) {
                                val hintDialogBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                                hintDialogBuilder.setMessage(
                                    LocaleText.getText(
                                        StringKey.SAVE_HINT
                                    )
                                )
                                hintDialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                                    RoomSettingsClickListener(fragment, 10))
                                hintDialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                                    RoomSettingsClickListener(fragment, 1))
                                val dialog = hintDialogBuilder.create(false)
                                dialog.show()
                                changed = true
                                break
                            }
                        }
                        if (!changed) {
                            fragment.popBackStack()
                        }
                    } else {
                        val hintDialogBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                        hintDialogBuilder.setMessage(
                            LocaleText.getText(
                                StringKey.SAVE_HINT
                            )
                        )
                        hintDialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                            RoomSettingsClickListener(fragment, 10))
                        hintDialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            RoomSettingsClickListener(fragment, 1))
                        val dialog = hintDialogBuilder.create(false)
                        dialog.show()
                    }
                }
            }

            1 -> {
                fragment.saveChanges()
            }

            2 -> {
                // Without canEditRoom the click does nothing.
                if (fragment.canEditRoom) {
                    val editDialogBuilder = EditDialog.DialogBuilder(fragment.hostContext)
                    val title = LocaleText.getText(StringKey.COMMON_NAME)
                    val editDialog = editDialogBuilder.dialog
                    editDialog.titleView.text = title
                    editDialogBuilder.setHint(LocaleText.getText(StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT))
                    editDialogBuilder.prepareInput()
                    // A null room leaves the input empty.
                    editDialogBuilder.setContent(fragment.room?.roomName ?: "")
                    editDialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        EditDialogClickListener(fragment, 8))
                    // The dialog taken from the builder is shown directly, after its title, hint
                    // and content have been set.
                    editDialog.show()
                }
            }

            3 -> {
                fragment.saveChanges()
            }

            4 -> {
                // p1 must be an InfoDialog; the cast throws for any other value, including null.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }

            5 -> {
                fragment.saveChanges()
            }

            6 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }

            7 -> {
                fragment.saveChanges()
            }

            8 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }

            9 -> {
                fragment.saveChanges()
            }

            else -> {
                // Any action outside 0 to 9 lands here, such as the 10 used by the discard buttons
                // above.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
        }
    }
}
