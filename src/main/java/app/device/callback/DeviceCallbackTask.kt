package app.device.callback

import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment

/** Redraws the HCS0528ARF screen on the UI thread (kind 2: the day of the last report changed). */
class DeviceCallbackTask(val fragment: HCS0528ARFFragment, val kind: Int) : Runnable {
    override fun run() = fragment.refreshState()
}
