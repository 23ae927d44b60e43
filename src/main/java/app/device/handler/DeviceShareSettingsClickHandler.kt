/*
 * Handles clicks on the share settings screen by action code. Action 0 goes back. Action 1 opens
 * an edit dialog for the share name, saved through DialogConfirmHandler with code 13. Any other
 * value opens device selection with homeShareInfo under "data". Unlike the property-info handler,
 * this last case does not require a share name to be set first.
 */
package app.device.handler

import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSelectDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog

import app.device.callback.DialogConfirmHandler

import app.util2.LocaleText
import app.util2.StringKey

class DeviceShareSettingsClickHandler(val fragment: DeviceShareSettingsFragment,
        val action: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        when (action) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                val title = LocaleText.getText(StringKey.DEVICE_SHARE_NAME)
                val hint = LocaleText.getText(StringKey.DEVICE_SHARE_NAME_HINT)

                val builder = EditDialog.DialogBuilder(fragment.hostContext)
                val dialog = builder.dialog
                dialog.titleText.setText(title)
                builder.apply {
                    setHint(hint)
                    initInput()
                    // A null uremark is shown as an empty input.
                    setInputText(fragment.homeShareInfo.uremark ?: "")
                    setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            DialogConfirmHandler(13, title, fragment))
                }
                dialog.show()
            }
            else -> {
                // The bundle carries only the share info, because devices are chosen on the next
                // screen.
                val bundle = Bundle().apply {
                    this.putParcelable("data", fragment.homeShareInfo)
                }
                val frag = DeviceShareSelectDeviceFragment()
                frag.arguments = bundle
                fragment.startFragment(frag)
            }
        }
    }
}
