/*
 * Each instance is bound to one controller list page and one fixed type code, so a single class
 * serves as both the page's click handler and its dialog-button handler. A click with code 0
 * either leaves at once or opens a hint dialog whose buttons are fresh instances with codes 4 and
 * 5 on the same page, which routes the user's choice back into this class. Saving always goes
 * through page.saveModules and leaving through page.goBack. The argument is cast to View for click
 * codes and to InfoDialog for dialog codes, and a mismatch throws ClassCastException.
 */
package app.action

import android.view.View
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3ControllerListFragment

/**
 * Click and dialog-button callbacks of [HIS019WRF_V3ControllerListFragment].
 *
 * [type] values:
 *   0 = cancel click: asks whether unsaved changes should be saved, else leaves the page
 *   1 = save click
 *   2, 4 = dialog "discard": dismiss and leave the page
 *   3, 5 = dialog "save"
 */
class ControllerListCallback(
    private val page: HIS019WRF_V3ControllerListFragment,
    private val type: Int
) : Function1<Any?, Unit> {

    override fun invoke(evt: Any?) {
        when (type) {
            0 -> {
                val it = evt as View
                val hasChanges = page.hasUnsavedChanges()
                // With no unsaved changes nothing can be lost, so the page is left without asking.
                if (!hasChanges) {
                        page.goBack()
                } else {
                    // The dialog is built from the page's host context and exists only on this
                    // branch; leaving then depends on which button is pressed.
                    val builder = com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder(page.getHostContext())
                    builder.setContent(StringResolver.getText(StringKey.SAVE_HINT))
                    builder.apply {
                            setNegativeButton(
                            StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT),
                            ControllerListCallback(page, 4)
                        )
                        setConfirmButton(
                            StringResolver.getText(StringKey.BUTTON_SAVE_TEXT),
                            ControllerListCallback(page, 5)
                        )
                        create(false).show()
                    }
                }
            }
            1 -> {
                val it = evt as View
                page.saveModules()
            }
            2 -> {
                // The dialog is dismissed before the page is left, so it is closed first.
                val btn = evt as InfoDialog
                btn.dismiss()
                page.goBack()
            }
            3 -> {
                val btn = evt as InfoDialog
                page.saveModules()
            }
            4 -> {
                val btn = evt as InfoDialog
                btn.dismiss()
                page.goBack()
            }
            else -> {
                val btn = evt as InfoDialog
                page.saveModules()
            }
        }
    }
}
