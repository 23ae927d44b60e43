package ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

/**
 * BleScanCallback is a class that extends ScanCallback to handle Bluetooth Low Energy (BLE) scanning results.
 * It serves as a callback mechanism for BLE device discovery during scanning operations.
 *
 * The class overrides two main methods:
 * - onBatchScanResults: Handles batch scan results (only delegates to the superclass)
 * - onScanResult: Processes individual scan results when devices are discovered
 *
 * When external scanning is enabled, it notifies registered listeners about discovered devices.
 */
class BleScanCallback(
    val owner: BleController
) : ScanCallback() {
    /**
     * Handles batch scan results from BLE scanning operations.
     *
     * This method is called when the BLE stack has batched up scan results to save power.
     * This implementation only delegates to the superclass.
     *
     * @param results A list of ScanResult objects containing information about the BLE devices detected in the batch
     */
    override fun onBatchScanResults(results: List<ScanResult>) {
        // Batched results are not forwarded; only onScanResult reaches the scan listeners.
        super.onBatchScanResults(results)
    }

    /**
     * Handles individual BLE scan results when devices are discovered.
     * This method is called when a BLE device is found during scanning operations.
     * When external scanning is enabled, it processes the device information and
     * notifies all registered listeners about the discovered device.
     *
     * @param callbackType Determines how the callback was triggered (e.g., new device found)
     * @param result Contains information about the discovered BLE device including
     *              device, RSSI signal strength, and scan record
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // Results are dropped unless externalScan is set and an eventCallback exists.
        if (owner.isExternalScan) {
            val bluetoothDevice = result.getDevice()
            val rssi = result.getRssi()
            val scanRecord = result.getScanRecord()

            val eventCallback = owner.eventCallback
            if (eventCallback != null) {
                // The event callback's target must be a BleManager, or the cast throws.
                val scanListeners = (eventCallback.target as BleManager).scanListeners
                // The size is read once, so a listener added during dispatch is not called for
                // this result.
                val size = scanListeners.size
                for (index in 0 until size) {
                    scanListeners[index].onScanResult(bluetoothDevice, rssi, scanRecord)
                }
            }
        }
    }
}
