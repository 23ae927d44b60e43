package sydaTra

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * kind picks the branch and what p1 must be: an InfoDialog for 0 and for any value other than 1, a
 * View for 1.
 */
class WiredMainDeviceClickAction(
    val fragment: AddWiredMainDeviceFragment,
    val kind: Int
) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.presenter.cancelAddDevice(fragment.deviceId)
            }
            1 -> {
                val view = p1 as View
                val build = HintDialog.DialogBuilder(this.fragment.hostContext)
                // The confirm button reuses this class with kind = 2, which falls to the else branch:
                // it dismisses the dialog and cancels adding fragment.deviceId.
                build.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    WiredMainDeviceClickAction(fragment, 2)
                )
                build.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
                val dialog = build.create(false)
                fragment.dialog = dialog
                dialog.show()
            }
            else -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.presenter.cancelAddDevice(fragment.deviceId)
            }
        }
    }
}
