/*
 * Drives the buttons of the wired timeout screen. The return path turns the first step's flag into
 * a target fragment class. If the current activity holds that class, its back stack is popped;
 * otherwise same-class activities are finished down to one holding it, and a FRAGMENT_ROUTER event
 * with the class is posted to "SmartConfigActivity". The Wi-Fi path rebuilds a step bundle from
 * deviceConfig.
 */
package sydaTra

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.View
import app.util2.AppUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.base.BaseFragmentActivity
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceTimeoutFragment

/**
 * kind picks the handler: 0 goes back, 1 returns to the connection-choice or step screen, and any
 * other value opens the Wi-Fi step matching fragment.switchStep. p1 is always cast to View.
 */
class WiredMainDeviceTimeoutAction(
    val fragment: AddWiredMainDeviceTimeoutFragment,
    val kind: Int
) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                val view = p1 as View
                fragment.goBack()
            }
            1 -> {
                val view = p1 as View
                var findFragment: Class<*>? = null
                // A null deviceConfig or steps makes both flag tests false, so the target falls
                // back to AddMainDeviceConnectionChooseFragment.
                val isLANWiFi = fragment.deviceConfig?.steps?.get(0)?.flag == "lan_wifi_select"
                // Both lan_wifi_select and any unknown flag lead to
                // AddMainDeviceConnectionChooseFragment; only scan_select picks
                // AddMainDeviceStepFragment.
                if (isLANWiFi) {
                    findFragment = AddMainDeviceConnectionChooseFragment::class.java
                } else if (fragment.deviceConfig?.steps?.get(0)?.flag == "scan_select") {
                    findFragment = AddMainDeviceStepFragment::class.java
                } else {
                    findFragment = AddMainDeviceConnectionChooseFragment::class.java
                }

                val baseActivity = AppUtils.getBaseActivity(fragment) as? BaseFragmentActivity
                // When the current activity already holds the target, popping its back stack is
                // enough and no event is posted.
                if (baseActivity != null && baseActivity.hasFragment(findFragment.simpleName)) {
                    fragment.popBackStack(findFragment)
                } else {
                    // Close activities from the top until one holding the target fragment is reached
                    for (ref in RalnolixApp.instance.findActivitiesOfSameClass(fragment.requireActivity())
                        .asReversed()) {
                        val activity = ref.get() as BaseFragmentActivity

                        // The first activity found holding the target is kept; if none holds it,
                        // every activity in the list is finished.
                        if (activity.hasFragment(findFragment.simpleName)) {
                            break
                        }

                        activity.finish()
                    }

                    // The router event is posted only after the finishing loop, with the target
                    // class in data1.
                    GatewayHelper.createEventMsg("SmartConfigActivity").apply {
                        action = Action.FRAGMENT_ROUTER
                        data1 = findFragment
                    }.let {
                        EventBus.getDefault().post(it)
                    }
                }
            }
            else -> {
                val view = p1 as View
                fragment.deviceConfig?.let { config ->
                    val steps = config.steps.filter {
                        it.flag == fragment.switchStep
                    }
                    val scanStep = if (steps.isEmpty()) {
                        null
                    } else {
                        steps[0]
                    }
                    val gprsConfig = scanStep

                    if (gprsConfig != null) {
                        // Uses the same branch, step, config and need_filter keys as the timeout
                        // bundle from WiredMainDeviceMessageHandler. need_filter is always false
                        // here, and isScan and fromLANTimeOut are added as true.
                        val bundle = Bundle().apply {
                            putInt("add_device_branch", gprsConfig.group)
                            putInt("add_device_step", gprsConfig.step)
                            putParcelable("add_device_config", fragment.deviceConfig)
                            putBoolean("need_filter", false)
                            putBoolean("isScan", true)
                            putBoolean("fromLANTimeOut", true)
                        }
                        fragment.openFragment(AddMainDeviceWifiFragment().apply {
                            arguments = bundle
                        })
                    }
                }
            }
        }
    }
}
