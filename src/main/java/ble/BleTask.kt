package ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import app.device2.ProductModels
import app.ble2.EventMsgQueue
import app.callback.Callback2
import app.timer.TimerCallback
import app.util2.BleConnectController
import app.util2.Logger2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.service.BleService
import kotlin.jvm.internal.Ref

/**
 * BleTask is a multi-purpose task handler class that uses SAM (Single Abstract Method) pattern
 * to execute different operations. It operates in three different modes:
 * 0 - BLE scan restart, 1 - Device connection validation, any other value - Timeout handler
 */
class BleTask(
    val target: Any,    // Controller, captured value, or service instance
    val payload: Any,   // Input data or message
    val extra: Any?,    // Additional parameters or callback
    val kind: Int      // Operation type: 0, 1, or any other value
) : Callback2 {

    /**
     * Kind 0 and the default kind return Unit, while kind 1 returns a Boolean. Callers must know
     * which kind they built.
     */
    override fun invoke(): Any {
        when (kind) {
            // BLE scan restart operation
            0 -> {
                val controller = target as BleController
                val typeLabel = controller.tag
                @Suppress("UNCHECKED_CAST")
                val scanFilters = payload as ArrayList<ScanFilter>
                val scanSettings = extra as ScanSettings

                // No started activity is logged as background. Scanning stops and both scan flags are
                // cleared instead of restarting the scan.
                if (RalnolixApp.instance.counter == 0) {
                    Logger2.logError(typeLabel, "App is in APP_BACKGROUND")
                    controller.isScan = false
                    controller.isExternalScan = false
                    controller.stopDiscovery()
                } else {
                    Logger2.logError(typeLabel, "reset scan")
                    controller.startDiscovery(scanFilters, scanSettings, true)
                }
                return Unit
            }

            // Device connection validation
            1 -> {
                val deviceInfo = target as Ref.IntRef
                val productInfo = payload as Ref.IntRef
                val connectController = extra as BleConnectController
                // && binds before ||, so this is true in three cases: the product is neither a BLE
                // sensor nor bz501B, pendingData is "SettingsScreen", or canConnect() returns
                // true. canConnect() runs only when the other terms are false.
                return (!Business.isBleSensor(deviceInfo.element, productInfo.element)
                        && deviceInfo.element != ProductModels.bz501B.pCode
                        || connectController.pendingData == "SettingsScreen")
                        || connectController.canConnect()
            }

            // Timeout handler
            else -> {
                val service = target as BleService
                val removeAction = payload as EventMsgQueue
                val timeOutCallback = extra as TimerCallback?

                Logger2.logError(
                    service.tag,
                    "FormationMsg Timer overtime did=" + removeAction.formationListener.did
                )
                // The callback is optional. removeMsg() runs after it whether or not one was
                // given.
                if (timeOutCallback != null) {
                    timeOutCallback.onTimeout()
                }
                removeAction.removeMsg()
                return Unit
            }
        }
    }
}
