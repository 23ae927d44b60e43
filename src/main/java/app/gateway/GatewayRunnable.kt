/*
 * Runs one deferred action on the gateway fragment, chosen by kind: kind 1 scrolls the sub-device
 * list to its last displayed item and then posts a DispatchRunnable for that position, while 0 and
 * any other kind refresh the data.
 */
package app.gateway

import app.dispatch5.DispatchRunnable
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment

class GatewayRunnable(private val fragment: GatewayFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                fragment.refreshData()
            }
            1 -> {
                val adapter = fragment.subDeviceGridAdapter
                val position =
                    (adapter?.displayedPanels?.size ?: 0) - 1
                // With no adapter or an empty list the position is -1, so nothing is scrolled.
                if (position < 0) return
                fragment.rvSubDevice.scrollToPosition(position)
                fragment.rvSubDevice.post(
                    DispatchRunnable(position, 3, fragment)
                )
            }
            else -> {
                fragment.refreshData()
            }
        }
    }
}
