/*
 * Handles taps on the controller screen: kind 0 pops the back stack, and any other kind opens
 * ControllerSettingsFragment for the same main device and sub-device.
 */
package app.controller.settings

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment

class ControllerFragmentAction(
    val fragment: ControllerFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        val it = v as View
        when (kind) {
            0 -> fragment.popBackStack()
            else -> {
                // The settings screen gets the device identity under the keys MID and addr.
                val bundle = Bundle()
                bundle.putString("MID", fragment.mainDeviceId)
                bundle.putInt("addr", fragment.subDeviceAddr)
                val settingsFragment = ControllerSettingsFragment()
                settingsFragment.arguments = bundle
                fragment.startFragment(settingsFragment)
            }
        }
    }
}
