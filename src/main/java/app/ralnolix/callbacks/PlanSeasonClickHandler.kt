/*
 * Maps the season-plan screen's events to fragment calls through the mode chosen at construction.
 * Month buttons select indices 0 to 7 via modes 0 to 7, and indices 8 to 11 via modes 14 to 17.
 * Mode 18 selects every month. The back button checks hasChanges and, when there are changes,
 * shows a prompt wired to new handlers for modes 8 and 9. The remaining modes dismiss a dialog and
 * go back, or save.
 */
package app.ralnolix.callbacks

import android.content.Context
import android.view.View
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSeasonFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class PlanSeasonClickHandler(private val fragment: BlePlanSeasonFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Mode numbers are not month numbers past 7; for example, mode 15 selects month index 9.
        when (mode) {
            0 -> {
                (p1 as View)
                fragment.selectMonth(0)
            }
            1 -> {
                (p1 as View)
                fragment.selectMonth(1)
            }
            2 -> {
                (p1 as View)
                fragment.selectMonth(2)
            }
            3 -> {
                (p1 as View)
                fragment.selectMonth(3)
            }
            4 -> {
                (p1 as View)
                fragment.selectMonth(4)
            }
            5 -> {
                (p1 as View)
                fragment.selectMonth(5)
            }
            6 -> {
                (p1 as View)
                fragment.selectMonth(6)
            }
            7 -> {
                (p1 as View)
                fragment.selectMonth(7)
            }
            8 -> {
                (p1 as InfoDialog).dismiss()
                fragment.navigateBack()
            }
            9 -> {
                (p1 as InfoDialog)
                fragment.save()
            }
            10 -> {
                (p1 as InfoDialog).dismiss()
                fragment.navigateBack()
            }
            11 -> {
                (p1 as Context)
                fragment.navigateBack()
            }
            12 -> {
                (p1 as InfoDialog)
                fragment.save()
            }
            13 -> {
                (p1 as View)
                // When there are no changes, the screen closes without any prompt.
                if (fragment.hasChanges()) {
                    fragment.hostContext.let {
                        DialogBuilder(it).apply {
                            setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                            // Discard uses mode 8, which dismisses the dialog before navigating
                            // back, and Save uses mode 9, which calls save.
                            setNegativeButton(StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), PlanSeasonClickHandler(fragment, 8))
                            setPositiveButton(StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), PlanSeasonClickHandler(fragment, 9))
                            create(false).show()
                        }
                    }
                } else {
                    fragment.navigateBack()
                }
            }
            14 -> {
                (p1 as View)
                fragment.selectMonth(8)
            }
            15 -> {
                (p1 as View)
                fragment.selectMonth(9)
            }
            16 -> {
                (p1 as View)
                fragment.selectMonth(10)
            }
            17 -> {
                (p1 as View)
                fragment.selectMonth(11)
            }
            // Mode 18 selects all months at once instead of a single index.
            18 -> {
                (p1 as View)
                fragment.selectAll()
            }
            else -> {
                (p1 as View)
                // Every mode not listed, such as 19, saves directly from a View click.
                fragment.save()
            }
        }
    }
}
