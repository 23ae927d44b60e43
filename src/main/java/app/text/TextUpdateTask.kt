package app.text

import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment

/** Redraws the HCS999FRF panel on the UI thread (kind 2: the day of the last report changed). */
class TextUpdateTask(val fragment: HCS999FRFFragment, val kind: Int) : Runnable {
    override fun run() = fragment.loadDevices()
}
