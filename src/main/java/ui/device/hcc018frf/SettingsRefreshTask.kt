/*
 * Runs one of three refreshes on an HCC018FRFSettingsFragment, chosen by action: the bound-sensor
 * text for 0, the controller list for 1, and the sensor list for any other value.
 */
package ui.device.hcc018frf

import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment

class SettingsRefreshTask(val fragment: HCC018FRFSettingsFragment, val action: Int) : Runnable {

    override fun run() {
        if (action == 0) {
            fragment.refreshBindSensorText()
        } else if (action == 1) {
            // param is assigned before loadPanels so the panels are rebuilt from the current
            // parameters.
            fragment.controllerAdapter.param = fragment.controllerParam
            fragment.controllerAdapter.loadPanels()
            // notifyDataSetChanged follows loadPanels so the list redraws with the rebuilt panels,
            // and the sensor branch keeps the same order.
            fragment.controllerAdapter.notifyDataSetChanged()
        } else {
            fragment.sensorAdapter.param = fragment.sensorParam
            fragment.sensorAdapter.loadPanels()
            fragment.sensorAdapter.notifyDataSetChanged()
        }
    }

}
