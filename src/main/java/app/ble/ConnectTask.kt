package app.ble

import app.util2.Logger2
import com.lorrotor.ralnolix.bean.BleDevice

/**
 * Runs once a device's GATT service is ready (BleStateHandler, EVENT_BT_SERVICE_INIT_SUCCESS):
 * under the controller's lock, and unless the controller went idle meanwhile, writes the
 * provisioning packet (Wi-Fi credentials and the app's address) to the device. A controller made
 * without a packet (auto add) writes nothing: the device then reports first (BleDataCallback).
 */
class ConnectTask(
    private val packet: BleDatumCode?,
    private val handler: BleStateHandler,
    private val manager: BleDeviceController,
    private val device: BleDevice,
    private val autoConnect: Boolean,
) : Runnable {
    override fun run() {
        synchronized(manager.lock) {
            if (manager.state == BleState.STATE_IDLE) return
            val data = packet?.packet ?: return
            Logger2.logError(manager.logTag, "send packet to ${device.bluetoothDevice.address}")
            manager.bleManager.writeData(data, device)
        }
    }
}
