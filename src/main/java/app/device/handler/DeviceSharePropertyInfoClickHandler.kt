/*
 * Handles clicks on the share property info screen, using the action code fixed when the handler
 * is built. Action 0 goes back. Action 1 opens an edit dialog for the share name (uremark), and
 * its save button is handled by DialogConfirmHandler with code 12. Any other action moves on to
 * device selection, passing homeShareInfo under the key "data".
 */
package app.device.handler

import android.os.Bundle
import android.view.View

import app.device.callback.DialogConfirmHandler

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePropertyInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSelectDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog

class DeviceSharePropertyInfoClickHandler(val fragment: DeviceSharePropertyInfoFragment,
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
                    // uremark may be null, in which case the input starts empty.
                    setInputText(fragment.homeShareInfo.uremark ?: "")
                    setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            DialogConfirmHandler(12, title, fragment))
                }
                dialog.show()
            }
            else -> {
                // Moving on requires a non-empty share name. The toast fills the "[title]"
                // placeholder with the localized share-name label, and no navigation happens.
                if (fragment.homeShareInfo.uremark.isNullOrEmpty()) {
                    val title = LocaleText.getText(StringKey.DEVICE_SHARE_NAME)
                    AppUtils.showToast(
                            LocaleText.getText(StringKey.HINT_INPUT_NULL).replace("[title]", title))
                    return
                }

                val bundle = Bundle().apply {
                    putParcelable("data", fragment.homeShareInfo)
                }
                val frag = DeviceShareSelectDeviceFragment()
                frag.arguments = bundle
                fragment.startFragment(frag)
            }
        }
    }
}
