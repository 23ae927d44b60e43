package app.dispatch

import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment

/**
 * Refreshes HCS003FRFFragment on the main thread: kind 0 after a status change, 1 after a home
 * update, 2 from the polling thread. Each reloads the device state the same way.
 */
class UpdateAction(private val fragment: HCS003FRFFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.refreshDeviceState()
    }
}
