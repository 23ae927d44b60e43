package ui.device.hcc018frf

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment

/**
 * Redraws a device page on the UI thread after a bus event. kind tells the cause apart: 0 a
 * status change, 1 a home update, 2 a new day (HCC018FRF switches between today's and display
 * values); each one redraws the page from the cached device state.
 */
class FragmentAction(val fragment: BaseFragment, val kind: Int) : Runnable {
    override fun run() {
        when (fragment) {
            is HCC018FRFFragment -> fragment.refreshUi()
            is HCS999FRF_PFragment -> fragment.loadDevice()
            is HCS999FRFFragment -> fragment.loadDevices()
            is HCS0528ARFFragment -> fragment.refreshState()
            is HCS666FRF_XFragment -> fragment.refreshViews()
            is SecondSensorSettingsFragment -> fragment.updateView()
            is SensorFragment -> fragment.refreshDisplay()
            is SecondSensorFragment -> fragment.refreshView()
        }
    }
}
