package app.device

/**
 * A device found while adding main devices: read from its BLE info packet (util.ViewUtils
 * parseDeviceInfo, then fromBle and deviceAddress) or its LAN reply (targetAddress, port).
 * Several names callers use stand for one value: iotId is the device name, modelName the model,
 * mac and wifiMac the MAC address the packet carries, isBle fromBle and bleMac the BLE address.
 */
class FoundDevice {
    var name: String = ""
    var alias: String = ""
    var secondName: String = ""
    var model: String = ""
    var macAddress: String = ""
    var fromBle: Boolean = false
    var deviceAddress: String = ""
    var targetAddress: String = ""
    var port: Int = 0
    /** A list entry that stands for a device not reported yet. */
    var placeholder: Boolean = false

    var iotId: String
        get() = name
        set(value) { name = value }
    var modelName: String
        get() = model
        set(value) { model = value }
    var mac: String
        get() = macAddress
        set(value) { macAddress = value }
    val wifiMac: String get() = macAddress
    var isBle: Boolean
        get() = fromBle
        set(value) { fromBle = value }
    var bleMac: String
        get() = deviceAddress
        set(value) { deviceAddress = value }

    override fun toString(): String =
        "FoundDevice(name=$name, model=$model, mac=$macAddress, ble=$fromBle, bleAddress=$deviceAddress, address=$targetAddress:$port)"
}
