/*
 * Handles a duration chosen for one controller port. Zero is rejected with a localized toast; any
 * other value is written into the shared ControllerPortParam, the param's port string is sent to
 * the SubDevice, and the formatted duration is shown in the fragment. The port field is a 0-based
 * selector that maps to device ports out of order: 0 to 2, 1 to 4, 2 to 1, and anything else to 3,
 * each with its own tvDurationN label.
 */
package app.controller.callbacks

import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class IrrigationDurationCallback(
    private val param: ControllerPortParam?,
    private val device: SubDevice,
    private val fragment: TiCoreControllerSettingsFragment,
    private val port: Int
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        when (port) {
            0 -> {
                // Only exactly zero is refused; negative values fall through to the else branch.
                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                } else {
                    // With a null param the assignment is skipped, setPortParam gets an empty
                    // string and the label text becomes null.
                    param?.duration = value
                    device.setPortParam(param?.getParamByPort() ?: "", 2)
                    fragment.tvDuration2.text = param?.getDurationParam()
                }
            }

            // Example: port 1 with value 15 sets duration 15, sends the string for device port 4
            // and updates tvDuration4.
            1 -> {
                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                } else {
                    param?.duration = value
                    device.setPortParam(param?.getParamByPort() ?: "", 4)
                    fragment.tvDuration4.text = param?.getDurationParam()
                }
            }

            2 -> {
                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                } else {
                    param?.duration = value
                    device.setPortParam(param?.getParamByPort() ?: "", 1)
                    fragment.tvDuration1.text = param?.getDurationParam()
                }
            }

            else -> {
                if (value == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                } else {
                    param?.duration = value
                    device.setPortParam(param?.getParamByPort() ?: "", 3)
                    fragment.tvDuration3.text = param?.getDurationParam()
                }
            }
        }
    }
}
