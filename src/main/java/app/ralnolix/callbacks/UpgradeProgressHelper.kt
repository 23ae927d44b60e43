/*
 * Posts upgrade work for the firmware fragment onto its UI thread. A progress value is handed to
 * DownloadProgressCallback. A reset first interrupts and drops the upgrade thread on the calling
 * thread, then passes a new empty reference holder, the reset code and mode 0 to
 * CallbackDispatcher.
 */
package app.ralnolix.callbacks

import app.device.DialogRequestHelper
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment
import kotlin.jvm.internal.Ref

class UpgradeProgressHelper(val fragment: BleControllerFirmwareFragment) {

    /**
     * 升级进度回调
     */
    fun updateDownloadProgress(i: Float) {
        val zero = BleControllerFirmwareFragment.ZERO
        val hostContext = fragment.hostContext
        DialogRequestHelper.runOnUiThread(hostContext, DownloadProgressCallback (
            fragment,i
        ))
    }

    /**
     * 重置升级状态
     */
    fun resetDownload(i: Int) {
        val current = fragment
        val thread = current.upgradeThread
        if (thread != null) {
            thread.interrupt()
        }
        current.upgradeThread = null

        val stateRef = Ref.ObjectRef<Any?>()

        val host = current.hostContext
        DialogRequestHelper.runOnUiThread(host, CallbackDispatcher(
            stateRef, i, current, 0
        ))

    }
}
