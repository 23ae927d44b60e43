package app.device.hcs0530tho

import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment

/**
 * Redraws the HCS0530THO screen on the UI thread: kind 0 after a status report, 1 after the home
 * was reloaded, 2 when the day of the last report changed. refreshViews re-reads the devices, so
 * every kind does the same.
 */
class UiTask(val fragment: HCS0530THOFragment, val kind: Int) : Runnable {
    override fun run() = fragment.refreshViews()
}
