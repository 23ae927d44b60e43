/*
 * Dispatches a callback to one of several screens by action code. Codes 0–3 and the default case
 * pop the target fragment off the back stack. Code 4 instead posts a BLE disconnect request for
 * the target sub-device item's device on the default EventBus.
 */
package app.device.handler

import org.greenrobot.eventbus.EventBus

import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.EventDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventTypeSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventZoneFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.SelectDeviceFragment

/**
 * The type of target must match the action: 0 EventDeviceSelectFragment, 1
 * EventTypeSelectFragment, 2 EventZoneFragment, 3 SelectDeviceFragment, 4 SubDeviceItem,
 * otherwise HCC018FRFDeviceSelectFragment. A mismatch throws ClassCastException.
 */
class NavigateBackHandler(val target: Any,
        val action: Int) : (Any) -> Unit {
    /**
     * The argument passed to invoke is never used; only target and action decide what happens.
     */
    override fun invoke(it: Any) {
        when (action) {
            0 -> {
                (target as EventDeviceSelectFragment).popBackStack()
            }
            1 -> {
                (target as EventTypeSelectFragment).popBackStack()
            }
            2 -> {
                (target as EventZoneFragment).popBackStack()
            }
            3 -> {
                (target as SelectDeviceFragment).popBackStack()
            }
            4 -> {
                val delegate = target as SubDeviceItem
                EventMsg().run {
                    // The message is routed by its target string. data1 carries the device's did,
                    // and data4 is set to true alongside it.
                    this.target = "BleService"
                    action = Action.BLE_EVENT_DISCONNECT_DEVICE
                    data1 = delegate.subDevice.did
                    data4 = true
                    EventBus.getDefault().post(this)
                }
            }
            else -> {
                (target as HCC018FRFDeviceSelectFragment).popBackStack()
            }
        }
    }

}
