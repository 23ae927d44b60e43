package app.task

import ble.BleController

/**
 * Timer end steps, picked by kind. 3: the 6 s after BleController.stopDiscovery; if no new scan
 * cleared the stop flag meanwhile, the BLE scan is stopped.
 */
class TaskCallback(private val target: Any, private val kind: Int) : app.callback.Callback2 {
    override fun invoke(): Any? {
        when (kind) {
            3 -> {
                val controller = target as BleController
                synchronized(controller.scanLock) {
                    if (controller.stopScan) {
                        controller.stopScan = false
                        if (controller.isScan) {
                            controller.adapter.bluetoothLeScanner?.stopScan(controller.scanCallback)
                            controller.isScan = false
                        }
                        controller.scanPoller?.interrupt()
                        controller.scanPoller = null
                    }
                }
            }
        }
        return Unit
    }
}
