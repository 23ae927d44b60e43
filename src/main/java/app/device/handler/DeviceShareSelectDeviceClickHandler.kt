/*
 * Handles the device-selection step of sharing. Action 0 goes back. Any other action opens the
 * permission settings screen, passing homeShareInfo under "data" and the selected devices under
 * "devices".
 */
package app.device.handler

import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePermissionSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSelectDeviceFragment

import app.util2.AppUtils

class DeviceShareSelectDeviceClickHandler(val fragment: DeviceShareSelectDeviceFragment,
        val action: Int) : (View) -> Unit {
    override fun invoke(p1: View) {
        when (action) {
            0 -> {
                fragment.popBackStack()
            }
            else -> {
                // The next step needs at least one selected device. With an empty list only a
                // message is shown and the screen stays put.
                if (fragment.deviceList.isEmpty()) {
                    AppUtils.showMessage("#请选择要分享的设备#")
                    return
                }

                val bundle = Bundle().apply {
                    putParcelable("data", fragment.homeShareInfo)
                    putParcelableArrayList("devices", fragment.deviceList)
                }
                val frag = DeviceSharePermissionSettingsFragment()
                frag.arguments = bundle
                fragment.startFragment(frag)
            }
        }
    }
}
