package sydaTra

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

/**
 * The two re-checks AddMainDeviceWifiFragment keeps at hand (primaryCallback, secondaryCallback):
 * kind 0 checks the location state again, kind 1 reads the Wi-Fi info again.
 */
class WifiFragmentCallback(private val fragment: AddMainDeviceWifiFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> fragment.checkLocationState()
            else -> fragment.updateWifiInfo()
        }
    }
}
