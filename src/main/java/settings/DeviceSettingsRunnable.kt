package settings

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment

/**
 * Work the HCS666FRF-X settings page hands on: kind 1 (run on its own thread) leaves the page back
 * to the weather station page it was opened from, kind 2 redraws the settings after a home update.
 */
class DeviceSettingsRunnable(private val fragment: HCS666FRF_XSettingsFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> AppUtils.getBaseActivity(fragment)?.runOnUiThread { fragment.popBackStack() }
            else -> fragment.refreshViews()
        }
    }
}
