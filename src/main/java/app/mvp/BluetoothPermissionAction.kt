/*
 * Carries out one of two Bluetooth steps chosen by kind and returns Unit either way: kind 0 asks
 * for the activity's permissions, and any other kind asks for Bluetooth to be switched on.
 */
package app.mvp

import android.content.Intent
import android.os.Build
import app.callback.Callback2
import app.dispatch.PollingThread
import ble.BleManager
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity

class BluetoothPermissionAction(val activity: RalnoLixBaseActivity, val kind: Int) : Callback2 {
    override fun invoke(): Any {
        when (this.kind) {
            0 -> {
                this.activity.requestBlePermissionLaunch.launch(this.activity.permissions)
                return Unit
            }
            else -> {
                // From Android 12 the request goes through the system enable intent and its
                // launcher; older versions clear loadingTask and switch the adapter on directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val intent = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                    activity.requestBleEnableLaunch.launch(intent)
                } else {
                    activity.loadingTask= null
                    BleManager.instance?.enableBluetooth()
                    val worker = activity.worker
                    // A polling thread starts only when none exists or the last one stopped, so
                    // repeated calls keep one worker.
                    if(worker == null  || worker.stopped){
                        val pollingThread = PollingThread(activity,14)
                        activity.worker= pollingThread
                        pollingThread.start()
                    }
                }
                return Unit
            }
        }
    }
}
