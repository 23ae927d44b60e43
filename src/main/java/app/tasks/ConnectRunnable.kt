package app.tasks

import android.bluetooth.BluetoothGatt
import app.util2.Logger2
import ble.BleController
import com.lorrotor.ralnolix.bean.BleDevice

/**
 * Steps after a GATT link came up, by kind. 3 (BleGattCallback, STATE_CONNECTED): after a short
 * settle the larger MTU is asked for; onMtuChanged then starts service discovery.
 */
class ConnectRunnable(
    private val owner: BleController,
    private val device: BleDevice,
    private val gatt: BluetoothGatt,
    private val macAddress: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                Thread.sleep(500L)
                Logger2.logError(owner.tag, "requestMtu，对象:$macAddress")
                try {
                    gatt.requestMtu(512)
                } catch (e: SecurityException) {
                    Logger2.logError(owner.tag, "requestMtu denied，对象:$macAddress")
                }
            }
        }
    }
}
