package app.ble2

/** The BLE scan purpose under the names the scan callbacks use. */
typealias ScanState = handler.BleScanState
