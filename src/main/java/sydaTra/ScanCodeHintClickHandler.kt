/*
 * Handles clicks on the scan-code hint screen: kind 0 goes back, and any other kind advances to
 * the next step of the current branch. The next step is found as in AddMainDeviceStepClickHandler,
 * by step number plus one and a matching group. Its flag picks a fragment to start, with a Bundle
 * holding need_filter, the config, the step and the branch. A "scan" flag opens
 * AddDeviceScanCodeActivity instead, passing scanType and the same Bundle as extras. Unlike the
 * step screen's handler, this one passes no Wi-Fi fields, and "scan_config" opens a screen rather
 * than sending a request.
 */
package sydaTra

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment

class ScanCodeHintClickHandler(val fragment: AddMainDeviceScanCodeHintFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(itemView: View) {
        when (kind) {
            0 -> fragment.popBackStack()
            else -> {
                val cnfg = fragment.addDeviceConfig
                val size = cnfg?.steps?.size ?: 0
                // When the step count does not exceed the current step, steps is null and the
                // click does nothing. Example: with 3 entries, a click at step 3 stops here.
                val steps = if (size > fragment.addDeviceStep) fragment.addDeviceConfig?.steps else null
                val step: AddDeviceStep? = if (steps != null) {
                    // The next step of the current branch; the last match wins
                    val matching = ArrayList<AddDeviceStep>()
                    for (s in steps) {
                        // With no entry matching both step + 1 and the current branch, step is
                        // null.
                        if (s.step == fragment.addDeviceStep + 1 && s.group == fragment.addDeviceBranch) {
                            matching.add(s)
                        }
                    }
                    when (matching.isEmpty()) {
                        true -> null
                        false -> matching.lastOrNull()
                    }
                } else {
                    null
                }
                if(step != null) {
                    val b = Bundle()
                    b.putBoolean("need_filter", fragment.needFilter)
                    b.putParcelable("add_device_config", fragment.addDeviceConfig)
                    // The branch is carried over unchanged; only the step number moves forward.
                    b.putInt("add_device_step", step.step)
                    b.putInt("add_device_branch", fragment.addDeviceBranch)
                    var subfragment: BaseFragment? = null
                    var flag = step.flag
                    // Eight flags map to fragments, and here "scan_config" opens
                    // AddWiredMainDeviceFragment.
                    when (flag) {
                        "scan_select" -> {
                            subfragment = AddMainDeviceScanCodeHintFragment()
                            subfragment.arguments = b
                        }
                        "normal" -> {
                            subfragment = AddMainDeviceStepFragment()
                            subfragment.arguments = b
                        }
                        "ap_wifi" -> {
                            subfragment = AddMainDeviceApWifiFragment()
                            subfragment.arguments = b
                        }
                        "smart_config" -> {
                            subfragment = AddMainDeviceFragment()
                            subfragment.arguments = b
                        }
                        "ap_config" -> {
                            subfragment = AddMainDeviceApFragment()
                            subfragment.arguments = b
                        }
                        "wifi" -> {
                            subfragment = AddMainDeviceWifiFragment()
                            subfragment.arguments = b
                        }
                        "lan_wifi_select" -> {
                            subfragment = AddMainDeviceConnectionChooseFragment()
                            subfragment.arguments = b
                        }

                        "scan_config" -> {
                            subfragment = AddWiredMainDeviceFragment()
                            subfragment.arguments = b
                        }
                    }
                    if(subfragment != null) {
                        fragment.startFragment(subfragment)
                    } else if(flag == "scan") {
                        val i = Intent(fragment.getHostContext(), AddDeviceScanCodeActivity::class.java)
                        i.putExtra("type", fragment.scanType)
                        // The whole Bundle goes under the "data" extra rather than as separate
                        // extras.
                        i.putExtra("data", b)
                        fragment.startActivity(i)
                    }
                }
            }
        }
    }
}
