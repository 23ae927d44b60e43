/*
 * Handles scan results only while the controller is in STATE_SCAN and only for records that
 * advertise the name "ralnolix_ble", starting connections for them through bleManager. Under
 * host.lock it matches the device by address against foundDevices, bleDevices and
 * connectingDevices. A device already found is reconnected if it is neither connected nor
 * connecting. A new device is connected only if it is untracked and fewer than five devices are
 * connecting or connected. Each connect is paired with an add to connectingDevices, so later
 * results for the same address are ignored. In other states results are logged and dropped.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import com.lorrotor.ralnolix.bean.BleDevice
import app.util2.Logger2
import ble.BleScanListener

class BleScanCallback(private val host: BleDeviceController) : BleScanListener {
    override fun onScanResult(device: BluetoothDevice, rssi: Int, record: ScanRecord?) {
        val tag = host.logTag
        when (val state = host.state) {
            BleState.STATE_SCAN -> {
                // A null record gives a null name, so it is filtered out as well.
                if (record?.deviceName != "ralnolix_ble") {
                    Logger2.logError(tag, "${record?.deviceName} return foundDevice")
                    return
                } else {
                    Logger2.logError(tag, "onFoundDevice:${device.address}")
                    val bleDevice = BleDevice(device)
                    synchronized(host.lock) {
                        // An address already in foundDevices but not connected or connecting is
                        // reconnected. It bypasses the limit of five and is added to connectingDevices.
                        if (host.foundDevices.any { it.bluetoothDevice.address == device.address }) {
                            if (host.bleDevices.none { it.bluetoothDevice.address == device.address } &&
                                host.connectingDevices.none { it.bluetoothDevice.address == device.address }
                            ) {
                                Logger2.logError(tag, "connect1")
                                host.bleManager.connect(bleDevice)
                                host.connectingDevices.add(bleDevice)
                                Logger2.logError(tag, "重新连接设备${device.address}")
                            }
                            return
                        } else {
                            // The cap counts both lists, so three connecting plus two connected
                            // equals five and the device is skipped.
                            if (host.connectingDevices.none { it.bluetoothDevice.address == device.address } &&
                                host.bleDevices.none { it.bluetoothDevice.address == device.address } &&
                                (host.connectingDevices.size + host.bleDevices.size) < 5
                            ) {
                                Logger2.logError(tag, "connect2")
                                host.bleManager.connect(bleDevice)
                                // The device is added right after connect so that repeated scan
                                // results during the connection do not start a second connect.
                                host.connectingDevices.add(bleDevice)
                                Logger2.logError(tag, "连接设备${device.address}, ${bleDevice.gatt}")
                                return
                            } else {
                                return
                            }
                        }
                    }
                }
            }

            else -> {
                Logger2.logError(tag, "$state return foundDevice")
                return
            }
        }
    }
}
