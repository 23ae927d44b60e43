package handlers

import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment

/**
 * Redraws HWG004WRFFragment on the main thread: kind 0 after a status change, 1 after a
 * home update, 2 from the polling thread. Each reloads the devices and redraws the page.
 */
class Hwg004wrfUpdateAction(private val fragment: HWG004WRFFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.refreshUi()
    }
}
