/*
 * Handles the two clicks of a BLE sub-device add step: action 0 goes back, and any other action
 * picks the next configured step for the fragment's branch. That step's flag decides what happens.
 * bluetooth_normal pushes a new AddSubBleDeviceStepFragment that carries the same mid, config,
 * branch, device id and reset value, with the step moved forward. bluetooth_sub_device_config
 * posts a start-scan event for unpaired devices on the default EventBus. Any other flag does
 * nothing beyond setting waitingMultiResult.
 */
package sydaTra

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.View
import app.ble2.ScanState
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment

// Click handling of AddSubBleDeviceStepFragment: go back (0) or move to the next step
class BleStepClickListener(
    private val fragment: AddSubBleDeviceStepFragment,
    private val action: Int
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.goBack()
            }
            else -> {
                // Set before the lookup, so it stays true even when no next step is found or the
                // flag matches neither branch below.
                fragment.waitingMultiResult = true
                var targetStep: AddDeviceStep? = null

                // Find next step
                val totalSteps = fragment.config?.steps?.size ?: 0
                val currentStep = fragment.step

                // Step-count guard: with 4 configured steps and fragment.step at 4, no lookup
                // happens and targetStep stays null, so the click only sets the flag above.
                if (totalSteps > currentStep) {
                    val steps = fragment.config?.steps ?: ArrayList()
                    val nextSteps = ArrayList<AddDeviceStep>()

                    val stepCount = steps.size
                    for (i in 0 until stepCount) {
                        val step = steps[i]
                        if (step.step == fragment.step + 1 &&
                            step.group == fragment.branch) {
                            nextSteps.add(step)
                        }
                    }

                    // Get last matching step
                    val listSize = nextSteps.size
                    // Keeps the last match: if step 3 of branch 1 appears twice in the config
                    // while on step 2 of branch 1, the later entry is used.
                    for (i in 0 until listSize) {
                        targetStep = nextSteps[i]
                    }
                }

                if (targetStep != null) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putParcelable("add_device_config", fragment.config)
                    bundle.putInt("add_device_step", targetStep.step)
                    bundle.putInt("add_device_branch", fragment.branch)
                    bundle.putString("device_id", fragment.deviceId)
                    bundle.putInt("resetDevice", fragment.resetDevice)

                    val flag = targetStep.flag

                    if (flag == "bluetooth_normal") {
                        val newFragment = AddSubBleDeviceStepFragment()
                        newFragment.setArguments(bundle)
                        fragment.startFragment(newFragment)
                    } else if (flag == "bluetooth_sub_device_config") {
                        // Start scanning for sub-devices
                        val scanEvent = GatewayHelper.createEventMsg("BleService")
                        scanEvent.action = Action.BLE_EVENT_START_SCAN
                        scanEvent.data3 = ScanState.Unpaired
                        EventBus.getDefault().post(scanEvent)
                    }
                }
            }
        }
    }
}
