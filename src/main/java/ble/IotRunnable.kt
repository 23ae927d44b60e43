package ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * Scan cycle steps, picked by kind. 0: one scan cycle (SCAN_PERIOD) of BleController has ended;
 * the same scan is started again silently, unless a stop is pending.
 */
class IotRunnable(
    private val controller: BleController,
    private val filters: ArrayList<ScanFilter>,
    private val scanSettings: ScanSettings,
    private val kind: Int
) : app.callback.Callback2 {
    override fun invoke(): Any? {
        when (kind) {
            0 -> if (!controller.stopScan) controller.startDiscovery(filters, scanSettings, true)
        }
        return Unit
    }
}
