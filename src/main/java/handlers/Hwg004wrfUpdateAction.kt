package handlers

import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment

/**
 * Redraws HWG004WRFFragment on the main thread after a bus event: kind 0 a status change, 1 a
 * home update. Both reload the devices and redraw the page.
 */
class Hwg004wrfUpdateAction(private val fragment: HWG004WRFFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.refreshUi()
    }
}
