package handler

/**
 * What the BLE scan is for: the device list, unpaired devices to add, a device being connected,
 * or the home's own devices.
 */
enum class BleScanState {
    List,
    Unpaired,
    ConnectScan,
    HomeScan
}
