/*
 * Routes the warning value screen's actions. Kinds 0 and 1 receive a View, and kinds 2 and above
 * receive an InfoDialog. Kind 0 delegates back handling and kind 1 saves. Kind 2 closes the dialog
 * and leaves without saving, and other kinds save from the dialog.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment

class WarningValueClickListener(private val fragment: WarningValueSettingsFragment, private val kind: Int) : Function1<Any, kotlin.Unit> {

    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                // The cast throws if the kind does not match the argument's type.
                it as View
                fragment.handleBackPress()
            }
            1 -> {
                it as View
                fragment.saveWarningSettings()
            }
            2 -> {
                val dialog = it as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            else -> {
                it as InfoDialog
                fragment.saveWarningSettings()
            }
        }
    }
}
