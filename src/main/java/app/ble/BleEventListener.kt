package app.ble

import app.device.FoundDevice
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.WIFIBean

/**
 * What BleDeviceController reports from a device it talks to over BLE (BleDataCallback): the Wi-Fi
 * list it sees, its device info, that it is ready for the server address, an SSID it names, and
 * its status byte.
 */
interface BleEventListener {
    fun onWifiListReported(list: ArrayList<WIFIBean>)
    fun onDeviceFound(deviceInfo2: FoundDevice)
    fun onDeviceConnected(device: BleDevice)
    fun onMessage(message: String?)
    fun onConnectStateChanged(device: BleDevice, bluetoothState: Int)
}
