package listeners

import android.content.DialogInterface
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

/**
 * Cancel listener of the Wi-Fi page's dialogs; kind 3, the no-Wi-Fi hint: a cancelled hint is
 * dropped so that the next network check builds a new one.
 */
class DialogCancelListener(private val fragment: AddMainDeviceWifiFragment, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 3 && fragment.hintDialog === dialog) {
            fragment.hintDialog = null
        }
    }
}
