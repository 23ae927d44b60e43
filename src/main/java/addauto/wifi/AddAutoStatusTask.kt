/*
 * Sets the adapter row at position to an adding state, ADDING30 for gateways and ADDING50 for
 * other devices. Both kind branches choose the state in the same way.
 */
package addauto.wifi

import app.ui.adapter.AddAutoState
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

/**
 * Shows the adding state of a device in the list; gateways use [AddAutoState.ADDING30].
 */
class AddAutoStatusTask(
    val device: BleAutoDeviceBean,
    val fragment: AddAutoMainFragment,
    val position: Int,
    val kind: Int
) : Runnable {

    override fun run() {
        when (this.kind) {
            0 -> {
                val state = if (this.device.isGateWay) AddAutoState.ADDING30 else AddAutoState.ADDING50
                // position is passed to updateState unchanged, so it must be the device's index in
                // the adapter.
                this.fragment.deviceAdapter.updateState(this.device, this.position, state)
            }
            else -> {
                val state = if (this.device.isGateWay) AddAutoState.ADDING30 else AddAutoState.ADDING50
                this.fragment.deviceAdapter.updateState(this.device, this.position, state)
            }
        }
    }
}
