package controller

import app.ble.BleEventListener
import app.device.FoundDevice
import app.device3.AddMainDevicePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment

/**
 * What the smart-config add page (kind 18) does with the reports of the BLE devices its
 * BleDeviceController reaches: a found device goes to the page like one answering over the LAN,
 * and a device asking for the server gets "host:port" of the server setting. Wi-Fi lists, SSIDs
 * and status bytes belong to the auto-add flow and are not used here.
 */
class BleControllerCallback(private val presenter: AddMainDevicePresenter, private val kind: Int) : BleEventListener {

    override fun onDeviceFound(deviceInfo2: FoundDevice) {
        (presenter.view as AddMainDeviceFragment?)?.onDeviceFound(deviceInfo2)
    }

    override fun onDeviceConnected(device: BleDevice) {
        // Command byte 19, a one-byte length, then the UTF-8 "host:port".
        val address = (Business.HOST_NAME + ":" + Business.HOST_PORT).toByteArray(Charsets.UTF_8)
        val bytes = ByteArray(address.size + 2)
        bytes[0] = 19
        bytes[1] = address.size.toByte()
        address.copyInto(bytes, 2)
        presenter.deviceManager?.sendCommand(bytes, device)
    }

    override fun onWifiListReported(list: ArrayList<WIFIBean>) {}

    override fun onMessage(message: String?) {}

    override fun onConnectStateChanged(device: BleDevice, bluetoothState: Int) {}
}
