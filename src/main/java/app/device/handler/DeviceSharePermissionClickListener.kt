/*
 * Makes three permission checkboxes on the fragment act as a single choice. Mode 0 checks only
 * cbManage, mode 1 only cbOperate, and any other mode only cbView. Each click clears the other two
 * boxes.
 */
package app.device.handler

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePermissionSettingsFragment

class DeviceSharePermissionClickListener(val fragment: DeviceSharePermissionSettingsFragment,
        val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                fragment.cbManage.isChecked = true
                fragment.cbOperate.isChecked = false
                fragment.cbView.isChecked = false
            }
            1 -> {
                fragment.cbManage.isChecked = false
                fragment.cbOperate.isChecked = true
                fragment.cbView.isChecked = false
            }
            else -> {
                fragment.cbManage.isChecked = false
                fragment.cbOperate.isChecked = false
                fragment.cbView.isChecked = true
            }
        }
    }
}
