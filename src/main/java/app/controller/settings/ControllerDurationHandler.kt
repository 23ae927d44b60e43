/*
 * Receives a duration picked for one of two controller ports and writes it to the device. Mode 0
 * targets port 2 and its label tvDuration2, and any other mode targets port 1 and tvDuration1. A
 * zero duration is rejected with a toast and changes nothing.
 */
package app.controller.settings

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment

class ControllerDurationHandler(
    private val param: ControllerPortParam?,
    private val device: SubDevice,
    private val fragment: ControllerSettingsFragment,
    private val mode: Int
) : Function1<Int, Unit> {

    override fun invoke(value: Int) {
        when (mode) {
            0 -> {

                // Zero is checked before param is touched, so a rejected pick leaves the stored
                // duration as it was.
                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                    return
                }

                param?.duration = value
                // With a null param, an empty string is sent for port 2 and the label text becomes
                // null.
                device.setPortParam(param?.getParamByPort() ?: "", 2)
                fragment.tvDuration2.text = param?.getDurationParam()
            }

            else -> {

                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                    return
                }

                param?.duration = value
                // Same steps as mode 0, but for port 1.
                device.setPortParam(param?.getParamByPort() ?: "", 1)
                fragment.tvDuration1.text = param?.getDurationParam()
            }
        }
    }
}
