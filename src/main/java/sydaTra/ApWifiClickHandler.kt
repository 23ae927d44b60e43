/*
 * Handles the two clicks on the access-point Wi-Fi screen. Kind 0 navigates back. Any other kind
 * opens the system Wi-Fi settings when connectState is 0. Otherwise it looks up the next
 * configured step for the current branch and builds a Bundle of Wi-Fi credentials, the DHCP server
 * address and the config. It then starts the fragment type named by that step's flag.
 */
package sydaTra

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

class ApWifiClickHandler(
    val fragment: AddMainDeviceApWifiFragment,
    val kind: Int
) : (View) -> Unit {
    override fun invoke(p1: View) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                // Only a connectState of exactly 0 opens the settings; every other value goes on
                // to the next-step lookup.
                if (fragment.connectState == 0) {
                    val intent = Intent("android.settings.WIFI_SETTINGS")
                    intent.addFlags(268435456)
                    fragment.startActivity(intent)
                } else {
                    val steps = fragment.addDeviceConfig?.steps
                    // A null config or null step list leaves stepCount at 0, so the guard below
                    // fails and nothing is started.
                    var stepCount = 0
                    if (steps != null) {
                        stepCount = steps.size
                    }
                    // For example, with 3 steps and addDeviceStep 2 the guard passes, while at 3
                    // it does not; passing it does not ensure a matching step exists, since the
                    // lookup below matches on step numbers, not list positions.
                    if (stepCount > fragment.addDeviceStep) {
                        var nextFragment: BaseFragment? = null
                        // The last configured step that follows the current one in this branch
                        val addDeviceStep: AddDeviceStep? = fragment.addDeviceConfig?.steps
                            ?.filter { it.step == fragment.addDeviceStep + 1 && it.group == fragment.addDeviceBranch }
                            ?.lastOrNull()
                        if (addDeviceStep != null) {
                            // The DHCP server address is an int that formatIpAddress turns into
                            // dotted IPv4 text for the next screen's serverIP.
                            val dhcpInfo = (fragment.hostContext.applicationContext
                                .getSystemService("wifi") as WifiManager).dhcpInfo
                            val intToInetAddress = Formatter.formatIpAddress(dhcpInfo.serverAddress)
                            val bundle = Bundle()
                            bundle.putString("ssid", fragment.ssid)
                            bundle.putString("bssid", fragment.bssid)
                            bundle.putString("password", fragment.password)
                            bundle.putString("serverIP", intToInetAddress)
                            bundle.putString("localIP", fragment.localIp)
                            bundle.putParcelable(
                                "add_device_config",
                                fragment.addDeviceConfig
                            )
                            // The matched step's own number is passed on, so the next screen
                            // continues from it.
                            bundle.putInt("add_device_step", addDeviceStep.step)
                            bundle.putInt("add_device_branch", fragment.addDeviceBranch)
                            bundle.putBoolean("need_filter", fragment.needFilter)
                            // An unrecognised flag yields null, which the safe call below turns
                            // into no navigation.
                            nextFragment = when (addDeviceStep.flag) {
                                "normal" -> AddMainDeviceStepFragment().apply { arguments = bundle }
                                "smart_config" -> AddMainDeviceFragment().apply { arguments = bundle }
                                "ap_config" -> AddMainDeviceApFragment().apply { arguments = bundle }
                                "wifi" -> AddMainDeviceWifiFragment().apply { arguments = bundle }
                                else -> null
                            }
                        }
                        nextFragment?.let { fragment.startFragment(it) }
                    }
                }
            }
        }
    }
}
