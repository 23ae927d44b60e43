/*
 * Handles the two clicks on the device screen. Case 0 goes back, and any other caseId opens
 * HTV113FRF_V4SettingsFragment for the same device and sub-address.
 */
package app.ui.portcontrol

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment

internal class HTV113FRF_V4ClickListener(
    private val fragment: HTV113FRF_V4Fragment,
    private val caseId: Int
) : (Any?) -> Unit {
    
    override fun invoke(param: Any?) {
        // The cast runs before the branch, so every caseId requires a View argument.
        param as View
        when (caseId) {
            0 -> {
                fragment.popBackStack()
            }
            else -> {
                // Passes the device id under "MID" and the sub-address under "addr" as the
                // settings fragment's arguments.
                val bundle = Bundle()
                bundle.putString("MID", fragment.mDeviceId)
                bundle.putInt("addr", fragment.subAddress)
                
                val settingsFragment = HTV113FRF_V4SettingsFragment()
                settingsFragment.arguments = bundle
                fragment.startFragment(settingsFragment)
            }
        }
    }
}
