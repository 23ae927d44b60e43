/*
 * Tracks BLE devices for one session through three lists guarded by `lock`: devices being
 * connected, connected devices and found devices. It registers its three listeners with the shared
 * `BleManager` singleton, each built around this controller. `connect` registers the state and
 * connection listeners and records the device as pending. The send methods find a device by MAC
 * address and write byte frames through the manager. `release` undoes all of this: it sets the
 * idle state, stops the thread and scan, disconnects devices, unregisters the listeners, clears
 * the lists and resets the device mode.
 */
package app.ble

import ble.BleManager
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.BleDevice
import app.dispatch.PollingThread
import app.util2.Logger2
import java.nio.charset.Charset

/**
 * `packet` and `autoConnect` are only passed on to the `BleStateHandler`.
 */
class BleDeviceController(packet: BleDatumCode?, autoConnect: Boolean) {

    val bleManager: BleManager
    var callback: BleEventListener? = null
    val logTag = BleDeviceController::class.java.simpleName
    var state = BleState.STATE_SCAN
    /**
     * Only `containsDevice` and the list clearing in `release` take this lock. The lookups in the
     * send methods read the lists without it.
     */
    val lock = Any()

    val bleDevices = ArrayList<BleDevice>()
    val foundDevices = ArrayList<BleDevice>()
    val connectingDevices = ArrayList<BleDevice>()
    val requiredPermissions: Array<String> = arrayOf(
        "android.permission.BLUETOOTH_SCAN",
        "android.permission.BLUETOOTH_CONNECT",
        "android.permission.BLUETOOTH_ADVERTISE"
    )

    /**
     * Initializers run in declaration order, so `bleManager` is assigned before the listeners
     * below are constructed with `this`.
     */
    init {
        bleManager = BleManager.instance
    }

    /**
     * `release` removes these same instances from the manager's listener lists.
     */
    val bleCallback = BleStateHandler(this, packet, autoConnect)
    val deviceListener = BleScanCallback(this)
    val connectionListener = BleDataCallback(this)
    var connectThread: PollingThread? = null

    companion object {
        fun release(controller: BleDeviceController) {
            val manager = controller.bleManager

            // The state is set to idle and the polling thread stopped before any device is
            // disconnected.
            controller.setState(BleState.STATE_IDLE)
            controller.connectThread?.interrupt()
            controller.connectThread = null

            if (manager.isBluetoothEnabled) {
                manager.stopScan()
                // The loop walks a snapshot, so changes to `bleDevices` while it runs do not
                // affect the iteration.
                val list = ArrayList(controller.bleDevices)

                if (manager.isAvailable()) {
                    for (device in list) {
                        // The `!!` is only reached after `isAvailable()` has returned true.
                        manager.bleScanner!!.disConnect(device)
                    }
                }
            }

            val listeners = manager.connectionListeners
            val connectionListener = controller.connectionListener

            if (listeners.contains(connectionListener)) {
                listeners.remove(connectionListener)
            }

            val devices = manager.scanListeners
            val scanListener = controller.deviceListener

            if (devices.contains(scanListener)) {
                devices.remove(scanListener)
            }

            val list2 = manager.stateListeners
            val stateHandler = controller.bleCallback

            if (list2.contains(stateHandler)) {
                list2.remove(stateHandler)
            }

            // Every device in all three lists gets `disconnect` here, including connected devices
            // already passed to `disConnect` above. All three lists are then emptied.
            synchronized(controller.lock) {
                for (connectingDevice in controller.connectingDevices) {
                    manager.disconnect(connectingDevice)
                }

                for (bleDevice in controller.bleDevices) {
                    manager.disconnect(bleDevice)
                }

                for (foundDevice in controller.foundDevices) {
                    manager.disconnect(foundDevice)
                }

                controller.connectingDevices.clear()
                controller.bleDevices.clear()
                controller.foundDevices.clear()
            }

            // This undoes the `BleDeviceMod = 1` set in `connect`.
            BleDevice.resetMode()
        }
    }

    fun connect(bleDevice: BleDevice) {
        val handler = this.bleCallback
        val manager = this.bleManager
        manager.addStateListener(handler)
        manager.addConnectionListener(this.connectionListener)
        // The state is set to scan even though a connection is being started.
        this.setState(BleState.STATE_SCAN)
        BleDevice.BleDeviceMod = 1
        val logger = Logger2.instance
        val tag = this.logTag
        val s = "connDevice"
        logger.logError(tag, s)
        manager.connect(bleDevice)
        // The device is recorded only after `manager.connect` returns. From then on
        // `containsDevice` treats its address as taken.
        connectingDevices.add(bleDevice)
        val message = "\u8fde\u63a5\u8bbe\u5907${bleDevice.bluetoothDevice.address}, ${bleDevice.gatt}"
        logger.logError(tag, message)
    }

    /** Returns true when the device is neither known nor currently being connected. */
    fun containsDevice(bleDevice: BleDevice): Boolean {
        // Devices are matched by MAC address, not by object identity. The first match in either
        // list returns false.
        synchronized(this.lock) {
            for (item in bleDevices) {
                if (item.bluetoothDevice.address == bleDevice.bluetoothDevice.address) {
                    return false
                }
            }

            for (item in connectingDevices) {
                if (item.bluetoothDevice.address == bleDevice.bluetoothDevice.address) {
                    return false
                }
            }

            return true
        }
    }

    fun sendPayload(status: Int, HID: String, bleMac: String) {
        // Only `foundDevices` is searched. If no device has `bleMac`, nothing is written.
        var foundDevice = foundDevices.firstOrNull { address2 ->
            address2.bluetoothDevice.address == bleMac
        }

        if (foundDevice != null) {
            val logger = Logger2.instance
            val tag = logTag
            val data = if (status == 0) {

                logger.logError(tag, "成功")
                // Command 34, success flag, length, then the UTF-8 bytes of the HID
                val bytes = HID.toByteArray(Charset.forName("UTF-8"))
                // For example, HID "AB" gives the frame [34, 0, 2, 65, 66]. `toByte()` keeps only
                // the low 8 bits of the length, so a 300-byte HID writes 44.
                val command = ByteArray(bytes.size + 3)
                command[0] = 34
                command[1] = 0
                command[2] = bytes.size.toByte()
                bytes.copyInto(command, 3)
                command
            } else {
                logger.logError(tag, "失败")
                byteArrayOf(34, 1)
            }

            bleManager.writeData(data, foundDevice)
        }
    }

    fun disconnectDevice(device: BleDevice) {
        // A connected device gets the one-byte frame 21, written to the stored instance, and no
        // disconnect call. A device that is not connected is disconnected directly.
        var device1 = bleDevices.firstOrNull { address1 ->
            address1.bluetoothDevice.address == device.bluetoothDevice.address
        }

        val manager = this.bleManager
        if (device1 != null) {
            manager.writeData(byteArrayOf(21), device1)
            return
        }

        manager.disconnect(device)
    }

    fun sendModeCommand(mode: Int, bleMac: String) {
        var foundDevice = foundDevices.firstOrNull { address ->
            address.bluetoothDevice.address == bleMac
        }

        if (foundDevice != null) {
            // The frame is [17, mode]. `toByte()` keeps only the low 8 bits, so mode 258 is sent
            // as 2.
            val command = arrayOf(17.toByte(), mode.toByte()).toByteArray()
            bleManager.writeData(command, foundDevice)
        }
    }

    fun sendCommand(data: ByteArray, device: BleDevice) {
        // A device whose address is not among the connected devices is disconnected instead of
        // written to.
        var device1 = bleDevices.firstOrNull { device3 ->
            device3.bluetoothDevice.address == device.bluetoothDevice.address
        }

        val manager = this.bleManager
        if (device1 != null) {
            manager.writeData(data, device1)
            return
        }

        manager.disconnect(device)
    }

    fun reconnectAutoDevice(packet: BleDatumCode, bean: BleAutoDeviceBean) {
        val list = bleDevices
        var ble: BleDevice? = null
        val tag = logTag
        val logger = Logger2.instance

        // The loop has no break, so when several entries share the address, the last one is used.
        for (i in list.indices) {
            val addressPrefix = "address: "
            val s = addressPrefix + list[i].bluetoothDevice.address + ", mac: " + bean.bleDeviceInfo.bleDevice.bluetoothDevice.address
            logger.logError(tag, s)
            if (list[i].bluetoothDevice.address == bean.bleDeviceInfo.bleDevice.bluetoothDevice.address) {
                ble = list[i]
            }
        }

        val blePrefix = "ble: "
        val message = blePrefix + ble
        logger.logError(tag, message)
        if (ble != null) {
            this.bleManager.writeData(packet.packet, ble)
        }
    }

    /**
     * The property `state` already generates a JVM setter `setState(BleState)`, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("changeState")
    fun setState(newState: BleState) {
        this.state = newState
        val prefix = "bleState:"
        Logger2.instance.logError(this.logTag, prefix + newState)
    }
}
