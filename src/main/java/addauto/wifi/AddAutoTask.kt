/*
 * Runnable that applies one outcome of the current add to the device list, picked by mode. Most
 * modes only set the row at selectedPosition to a progress or ADD_FAIL state, and mode 2 also
 * stores errorCode 3. Mode 1 instead checks, under the connection's lock, whether this device's
 * address is missing from bleDevices; if it is missing, mode 1 disconnects the device through
 * bleManager. Every mode except 1 needs selectedPosition to be non-null, because the !! throws
 * NullPointerException otherwise.
 */
package addauto.wifi

import app.ui.adapter.AddAutoState
import app.util2.Logger2
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

class AddAutoTask(
    private val fragment: AddAutoMainFragment,
    private val device: BleAutoDeviceBean,
    private val mode: Int
) : Runnable {

    /**
     * The arguments come in reverse order to the primary constructor, and this form always selects
     * mode 2.
     */
    constructor(device: BleAutoDeviceBean, fragment: AddAutoMainFragment) : this(fragment, device, 2)

    override fun run() {
        when (mode) {
            0 -> {
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADDING70
                )
            }

            1 -> {
                val connection = fragment.bleConnection
                var result = false
                // With no connection, result stays false and nothing is disconnected.
                if (connection != null) {
                    val bleDevice = device.bleDeviceInfo.bleDevice
                    // True when no listed device has this device's address
                    val notListed = synchronized(connection.lock) {
                        connection.bleDevices.none {
                            it.bluetoothDevice.address == bleDevice.bluetoothDevice.address
                        }
                    }
                    if (notListed) {
                        result = true
                    }
                }

                Logger2.logError(fragment.TAG, "result: $result")
                if (result) {
                    val controller = fragment.bleConnection
                    if (controller != null) {
                        val bleDevice = device.bleDeviceInfo.bleDevice
                        val tag = controller.logTag
                        Logger2.logError(tag, "disconnectDevice")
                        // The disconnect targets the device's own BleDevice, and both log lines
                        // use the controller's log tag.
                        controller.bleManager.disconnect(bleDevice)
                        Logger2.logError(tag, "\u65ad\u5f00\u8bbe\u5907" + bleDevice.bluetoothDevice.address)
                    }
                }
            }

            2 -> {
                device.errorCode = 3
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADD_FAIL
                )
            }

            // Modes 3 and 4 mark failure without changing errorCode.
            3,
            4 -> {
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADD_FAIL
                )
            }

            5 -> {
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADDING50
                )
            }

            6 -> {
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADDING90
                )
            }

            else -> {
                // Any unlisted mode shows the same ADDING70 state as mode 0.
                fragment.deviceAdapter.updateState(
                    device,
                    fragment.selectedPosition!!,
                    AddAutoState.ADDING70
                )
            }
        }
    }
}
