/*
 * Handles the sensor list page's clicks and dialog buttons, with saving through
 * page.saveLinkedSensors and leaving through page.goBack. The cancel click either leaves at once
 * or opens a hint dialog whose discard and save buttons are new instances with codes 4 and 5 on
 * the same page, so the choice comes back into this class. Codes 0 and 1 do the same work as 4 and
 * 5. The argument is cast to InfoDialog for dialog codes and to View for click codes, and a wrong
 * type throws ClassCastException.
 */
package app.action

import android.view.View
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SensorListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

/**
 * Click and dialog-button callbacks of [HIS019WRF_V3SensorListFragment].
 *
 * [type] values:
 *   0, 4 = dialog "discard": dismiss and leave the page
 *   1, 5 = dialog "save"
 *   2 = cancel click: asks whether unsaved changes should be saved, else leaves the page
 *   3 = save click
 */
class SensorListCallback(
    private val page: HIS019WRF_V3SensorListFragment,
    private val type: Int,
) : Function1<Any?, Unit> {

    override fun invoke(x: Any?) {
        when (type) {
            0 -> {
                val dialog = x as InfoDialog
                dialog.dismiss()
                page.goBack()
            }
            1 -> {
                val dialog = x as InfoDialog
                page.saveLinkedSensors()
            }
            2 -> {
                val view = x as View
                // With no unsaved changes the page is left without showing a dialog.
                if (!page.hasUnsavedChanges()) {
                    page.goBack()
                } else {
                    val dialogBuilder = DialogBuilder(page.getHostContext())
                    dialogBuilder.setContent(StringResolver.getText(StringKey.SAVE_HINT))
                    dialogBuilder.apply {
                        // Both button handlers are bound to this same page, so the choice acts on
                        // this fragment's state.
                        setNegativeButton(StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), SensorListCallback(page, 4))
                        setConfirmButton(StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), SensorListCallback(page, 5))
                        create(false).show()
                    }
                }
            }
            3 -> {
                val view = x as View
                page.saveLinkedSensors()
            }
            4 -> {
                val dialog = x as InfoDialog
                dialog.dismiss()
                page.goBack()
            }
            else -> {
                val dialog = x as InfoDialog
                page.saveLinkedSensors()
            }
        }
    }
}
