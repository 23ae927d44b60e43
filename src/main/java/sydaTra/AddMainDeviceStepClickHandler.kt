/*
 * Handles clicks on a step of the main-device add flow, choosing the action by kind. Kind 0 goes
 * back one screen. Kind 1 jumps to the step that the current step's branch points at and replaces
 * the current fragment with it. Any other kind moves to the next step of the current branch,
 * either sending a code-based add through the presenter for a "scan_config" step or starting the
 * screen that matches the step's flag. Both navigation paths pass the config, the Wi-Fi fields and
 * need_filter in a Bundle set as the new fragment's arguments.
 */
package sydaTra

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

class AddMainDeviceStepClickHandler(val fragment: AddMainDeviceStepFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(itemView: View) {
        when (kind) {
            0 -> fragment.popBackStack()
            1 -> {
                val current = fragment.currentStep
                if(current != null) {
                    // With no branch on the current step, the jump goes to the first entry of the
                    // steps list.
                    var index = 0
                    val branch = current.branch
                    if(branch != null) {
                        index = branch.index
                    }
                    val cnfg = fragment.addDeviceConfig
                    val steps = cnfg?.steps
                    // index is a position in the steps list, not a step number; with no config or
                    // no steps nothing happens.
                    val target = if (steps != null) steps[index] else null
                    if(target != null) {
                        val b = Bundle()
                        // The target's own group and step become the new screen's branch and step.
                        b.putInt("add_device_branch", target.group)
                        b.putInt("add_device_step", target.step)
                        b.putParcelable("add_device_config", fragment.addDeviceConfig)
                        b.putString("ssid", fragment.ssid)
                        b.putString("password", fragment.password)
                        b.putString("bssid", fragment.bssid)
                        b.putString("localIP", fragment.localIP)
                        b.putBoolean("need_filter", fragment.needFilter)

                        var subfragment: BaseFragment? = null
                        var flag = target.flag
                        // Flags other than these four leave subfragment null, so the click does
                        // nothing.
                        when (flag) {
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
                        }
                        if(subfragment != null) {
                            // Replaces the current fragment, whereas the next-step path below
                            // calls startFragment.
                            fragment.replaceWithFragment(subfragment)
                        }
                    }
                }
            }
            else -> {
                val cnfg = fragment.addDeviceConfig
                // size counts every entry in every group. Example: with 4 entries, current step 3
                // passes and looks for step 4; at step 4 nothing happens.
                val size = cnfg?.steps?.size ?: 0
                if(size > fragment.addDeviceStep) {
                    val steps = fragment.addDeviceConfig?.steps
                    val step: AddDeviceStep? = if (steps != null) {
                        // The next step of the current branch; the last match wins
                        val matching = ArrayList<AddDeviceStep>()
                        for (s in steps) {
                            // Both the step number and the branch must match; with no match step
                            // stays null and the click does nothing.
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
                        var flag = step.flag
                        // A "scan_config" step opens no screen here; instead it sends the add
                        // request using the config's sn.
                        if(flag == "scan_config") {
                            // Cleared before the request is sent, so the wired map starts empty
                            // for this attempt.
                            Business.addWiredDeviceMap.clear()
                            val time1 = System.currentTimeMillis()
                            val time2 = Business.apiTimeDiff
                            // Stored as the local clock plus Business.apiTimeDiff, for example
                            // 1000 + 250 = 1250.
                            fragment.addWiredTimestamp = time2 + time1
                            val presenter = fragment.getPresenter()
                            val sn = fragment.addDeviceConfig?.sn
                            // Without an sn no request is sent, though the map has already been
                            // cleared and the timestamp set.
                            if (sn != null) {
                                presenter.addDeviceByCode(sn)
                            }
                        } else {
                            val b = Bundle()
                            b.putString("ssid", fragment.ssid)
                            b.putString("password", fragment.password)
                            b.putString("bssid", fragment.bssid)
                            b.putString("localIP", fragment.localIP)
                            b.putBoolean("need_filter", fragment.needFilter)
                            b.putParcelable("add_device_config", fragment.addDeviceConfig)
                            // The found step's number is passed along with the current branch,
                            // which does not change on this path.
                            b.putInt("add_device_step", step.step)
                            b.putInt("add_device_branch", fragment.addDeviceBranch)
                            var subfragment: BaseFragment? = null
                            var flag = step.flag
                            // Seven flags map to screens; any other flag leaves subfragment null
                            // and nothing opens.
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
                            }
                            if(subfragment != null) {
                                fragment.startFragment(subfragment)
                            }
                        }
                    }
                }
            }
        }
    }
}
