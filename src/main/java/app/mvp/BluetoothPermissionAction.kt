package app.mvp

import android.content.Intent
import android.os.Build
import app.callback.Callback2
import app.dispatch.PollingThread
import ble.BleManager
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity

class BluetoothPermissionAction(val dstFile: RalnoLixBaseActivity, val kind: Int) : Callback2 {
    override fun invoke(): Any {
        when (this.kind) {
            0 -> {
                this.dstFile.requestBlePermissionLaunch.launch(this.dstFile.permissions)
                return Unit
            }
            else -> {
                // From API 31 the user is asked through the enable-request intent. Older versions
                // enable the scanner directly and clear loadingTask.
                if (Build.VERSION.SDK_INT >= 31) {
                    val responseCode = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                    dstFile.requestBleEnableLaunch.launch(responseCode)
                } else {
                    dstFile.loadingTask= null
                    BleManager.instance?.enableBluetooth()
                    val q = dstFile.worker
                    // A polling thread is started only when none exists or the last one stopped,
                    // so at most one runs.
                    if(q == null  || q.stopped){
                        val pollingThread = PollingThread(dstFile,14)
                        dstFile.worker= pollingThread
                        pollingThread.start()
                    }
                }
                return Unit
            }
        }
    }
}
