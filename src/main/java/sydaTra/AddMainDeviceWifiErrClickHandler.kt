/*
 * Handles both buttons of the Wi-Fi error screen the same way: every kind pops the back stack to
 * AddMainDeviceWifiFragment.
 */
package sydaTra

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiErrFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

class AddMainDeviceWifiErrClickHandler(val fragment: AddMainDeviceWifiErrFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(itemView: View) {
        when (kind) {
            0 -> {
                fragment.popBackStack(AddMainDeviceWifiFragment::class.java)
            }
            else -> {
                fragment.popBackStack(AddMainDeviceWifiFragment::class.java)
            }
        }
    }
}
