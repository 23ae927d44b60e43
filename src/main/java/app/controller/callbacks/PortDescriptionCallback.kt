/*
 * Saves the text entered in an InputDialog as a port description on the fragment's editDevice. It
 * then shows the stored description in the matching label and dismisses the dialog. port 0 maps to
 * device port 2, 1 to 4, and anything else to 3.
 */
package app.controller.callbacks

import androidx.core.text.trimmedLength

import app.dialog.InputDialog

import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment

class PortDescriptionCallback(
    private val fragment: TiCoreControllerSettingsFragment,
    private val port: Int
) : (InputDialog, String) -> Unit {
    override fun invoke(dialog: InputDialog, value: String) {
        when (port) {
            0 -> {
                // Whitespace-only input such as three spaces has trimmed length 0 and is stored as
                // an empty string; other input is stored untrimmed.
                if (value.trimmedLength() == 0) {
                    fragment.editDevice?.setDescByPort("", 2)
                } else {
                    fragment.editDevice?.setDescByPort(value, 2)
                }
                // The label reads the value back from editDevice, so a null editDevice leaves it
                // blank.
                fragment.tvDesc2.text = fragment.editDevice?.getDescByPort(2)
                // The dialog is dismissed only after the label is updated.
                dialog.dismiss()
            }

            1 -> {
                if (value.trimmedLength() == 0) {
                    fragment.editDevice?.setDescByPort("", 4)
                } else {
                    fragment.editDevice?.setDescByPort(value, 4)
                }
                fragment.tvDesc4.text = fragment.editDevice?.getDescByPort(4)
                dialog.dismiss()
            }

            else -> {
                if (value.trimmedLength() == 0) {
                    fragment.editDevice?.setDescByPort("", 3)
                } else {
                    fragment.editDevice?.setDescByPort(value, 3)
                }
                fragment.tvDesc3.text = fragment.editDevice?.getDescByPort(3)
                dialog.dismiss()
            }
        }
    }
}
