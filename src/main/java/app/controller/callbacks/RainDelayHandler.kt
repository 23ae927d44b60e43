/*
 * Sets or clears the rain delay on one sub-device port and sends the updated parameters through
 * the fragment's presenter. Mode 0 takes a DelayDuration and sets the delay to end 1, 2 or 3 days
 * from now. Any other mode resets the delay to an empty T4Date. Both paths work on copy() results
 * of the port parameters and the sub device. They write the port's parameters back into the device
 * copy, then call setSubDevice with the home id, main device id, IoT id and address.
 */
package app.controller.callbacks

import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.dialog.InfoDialog

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment

import app.device3.DeviceControlRequest

class RainDelayHandler(
    private val param: ControllerPortParam?,
    private val fragment: TiCoreControllerPortFragment,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // When param is null, mode 0 does nothing, while the clearing branch throws
        // NullPointerException at its non-null assertion.
        val Binding = param?.copy()
        when (mode) {
            0 -> {
                // 按所选时长设置 1–3 天的雨天延迟
                val Duration = p1 as DelayDuration
                // The update needs both a sub device and port parameters; if either is missing, no
                // request is sent.
                val Device = fragment.subDevice?.copy()
                if (Device != null && Binding != null) {
                    when (Duration) {
                        DelayDuration.DURATION_24 -> {
                            // For example, DURATION_24 passes 1 day, giving a delay that ends one
                            // day after today.
                            Binding.rainDelayDate = T4Date.getT4DateAfterDays(1)
                        }

                        DelayDuration.DURATION_48 -> {
                            Binding.rainDelayDate = T4Date.getT4DateAfterDays(2)
                        }

                        DelayDuration.DURATION_72 -> {
                            Binding.rainDelayDate = T4Date.getT4DateAfterDays(3)
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                    // The changed port parameters have to go back into the device copy before
                    // sending, because setSubDevice sends Device.param rather than Binding.
                    Device.setPortParam(Binding.getParamByPort(), fragment.port)
                    // The presenter must be a DeviceControlRequest, or this cast throws
                    // ClassCastException.
                    val P = fragment.presenter as DeviceControlRequest
                    val Device2 = Business.mHome
                    // With no home loaded, an empty string is sent as the home id. The chosen
                    // duration goes along with the request.
                    P.setSubDevice(
                        Device2?.hid ?: "",
                        fragment.mid,
                        fragment.mainDevice?.iotId ?: "",
                        fragment.addr,
                        Device.param,
                        Duration
                    )
                }
            }

            else -> {
                // 清除雨天延迟
                val info = p1 as InfoDialog
                val Binding2 = Binding!!
                val Device3 = fragment.subDevice?.copy()
                if (Device3 != null) {
                    // A T4Date built with no arguments serves as the no-delay value. Unlike
                    // setting a delay, clearing passes null as the duration.
                    Binding2.rainDelayDate = T4Date()
                    Device3.setPortParam(Binding2.getParamByPort(), fragment.port)
                    val P2 = fragment.presenter as DeviceControlRequest
                    val Device4 = Business.mHome
                    P2.setSubDevice(
                        Device4?.hid ?: "",
                        fragment.mid,
                        fragment.mainDevice?.iotId ?: "",
                        fragment.addr,
                        Device3.param,
                        null
                    )
                }
            }
        }
    }
}
