package addauto.wifi

import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment

/**
 * What AddAutoWifiFragment does once its Bluetooth check passed (checkBlePermissionThen): the
 * entered Wi-Fi goes to the add screen. Kind 0 comes straight from Next, 1 after the spaced-password
 * warning, 2 after the empty-password warning; all send the same.
 */
class WifiSettingsAction(private val fragment: AddAutoWifiFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.sendWifiInfo()
    }
}
