package handlers

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXSettingsFragment

/**
 * Work the rain gauge settings page hands on: kind 1 (run on its own thread) leaves the page back
 * to the weather station page it was opened from, kind 2 redraws the device state after a home
 * update.
 */
class HCS012ARFSettingsRunnable(private val fragment: TELROVEXSettingsFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> AppUtils.getBaseActivity(fragment)?.runOnUiThread { fragment.popBackStack() }
            else -> fragment.refreshDeviceState()
        }
    }
}
