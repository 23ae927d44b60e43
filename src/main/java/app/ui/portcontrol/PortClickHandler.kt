/*
 * Handles clicks and dialog callbacks for the port screen through one function object whose
 * actionId picks the branch. Opening the valve continuously first checks that the gateway is
 * enabled, that the battery code is not 3, that both panels are online and that the rate limit
 * allows it. It then either asks the user to stop a running watering or opens a duration dialog.
 * That dialog and the stop confirmations call back into new instances of this class, so one tap
 * can chain through two or three branches, each ending in a presenter call whose disposable is
 * stored on the fragment.
 */
package app.ui.portcontrol

import android.os.Bundle
import app.dialog.InfoDialog
import app.dialog.ValveDurationDialog
import app.device3.DeviceModePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PortFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

/**
 * [HTV113FRF_V4PortFragment] 内联 OnClickListener / HintDialog 回调的统一类。
 */
internal class PortClickHandler(
    private val fragment: HTV113FRF_V4PortFragment,
    private val actionId: Int,
) : (Any?) -> Unit {

    /**
     * These ids select a branch in invoke. Any value outside 0 to 3 falls into the last branch,
     * which behaves like STOP_WATERING.
     */
    companion object {
        const val OPEN_VALVE_CONTINUOUSLY = 0
        const val OPEN_VALVE_PLAN = 1
        const val OPEN_VALVE_FOR_A_PERIOD = 2
        /** 停止浇水 */
        const val STOP_WATERING_FOR_PLAN = 3
        /** 停止浇水 */
        const val STOP_WATERING = 4
    }

    /**
     * The first two actions ignore arg. OPEN_VALVE_FOR_A_PERIOD expects an Int, and the stop
     * actions expect the InfoDialog to close; any other type throws ClassCastException.
     */
    override fun invoke(arg: Any?) {
        when (actionId) {
            OPEN_VALVE_CONTINUOUSLY -> {
                with(fragment) {
                    // enabled must be exactly 1, so a null device or a null flag counts as
                    // disabled. Because with is inline, each return here leaves invoke.
                    if (mainDevice == null || mainDevice!!.enabled == null || mainDevice!!.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }

                    // A null sub-panel passes this check but is then stopped by the online check
                    // below.
                    if (subDevicePanel?.bat == 3) {
                        AppUtils.showToast(LocaleText.getText(StringKey.REASON_DEVICE_LOW_POWER))
                        return
                    }

                    // 要确保网关和子设备都在线。
                    if (mainDevicePanel?.isTakeOn != true || subDevicePanel?.isTakeOn != true) {
                        AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))

                        return
                    }

                    // 禁止频繁操作
                    if (!Business.canOperateDevice(subDevice?.mid ?: "", subDevice?.sid)) {
                        AppUtils.showWarningToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
                        return
                    }

                    // 先判断当前的工作模式.
                    when (subDevicePanel?.workMode) {
                        0 -> {}
                        1 -> {
                            val hintDialogBuilder = DialogBuilder(hostContext)
                            hintDialogBuilder.setMessage(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_IS_WATERING_HINT))
                            hintDialogBuilder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                PortClickHandler(
                                    this,
                                    STOP_WATERING_FOR_PLAN,
                                )
                            )
                            hintDialogBuilder.create(false).show()
                            return
                        }
                        2 -> {
                            val hintDialogBuilder = DialogBuilder(hostContext)
                            hintDialogBuilder.setMessage(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_IS_WATERING_HINT))
                            hintDialogBuilder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                PortClickHandler(
                                    this,
                                    STOP_WATERING,
                                )
                            )
                            hintDialogBuilder.create(false).show()
                            return
                        }
                        else -> return
                    }

                    // If the sub-device is missing or has no parameters for this port, an empty
                    // string is parsed. A null result or a null duration starts the dialog at 600.
                    val json = subDevice?.getPortParamByPort(port) ?: ""

                    val portParam = ControllerPortParam.getPortParam(json)

                    val duration: Int = portParam?.duration ?: 600

                    // The value chosen in the dialog comes back as arg in the
                    // OPEN_VALVE_FOR_A_PERIOD branch.
                    ValveDurationDialog(hostContext, duration, "").showWithCallbacks(
                        PortClickHandler(this, OPEN_VALVE_FOR_A_PERIOD)
                    )
                }


            }
            OPEN_VALVE_PLAN -> {
                with(fragment) {
                    // Without a main device the plan screen is not opened at all.
                    val device = mainDevice ?: return
                    val planBundle = Bundle()
                    planBundle.putString("MID", mainId)
                    planBundle.putInt("addr", addr)
                    planBundle.putInt("port", port)
                    planBundle.putString("iot_id", device.iotId)

                    // This local val shadows the handler's fragment property, and startFragment
                    // still resolves on the with receiver.
                    val fragment = ControllerPortPlanFragment()
                    fragment.arguments = planBundle
                    startFragment(fragment)
                }

            }
            OPEN_VALVE_FOR_A_PERIOD -> {
                val data = arg as Int
                with(fragment) {
                    // Values below 60 are rejected. For example, 45 shows the short-duration hint,
                    // while 60 is sent as mode 1 with duration 60.
                    if (data < 60) {
                        AppUtils.showWarningToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                        return
                    }


                    // The presenter must be a DeviceModePresenter or the cast throws. The
                    // assignment replaces whatever disposable the fragment held before.
                    setDeviceModeDisposable = (presenter as DeviceModePresenter).setDeviceMode(
                        mainId, mainDevice?.iotId ?: "",
                        addr, port,
                        1,
                        data
                    )
                }


            }
            // Both stop branches send mode 0 with duration 0. The confirming dialog is dismissed
            // as soon as setDeviceMode returns.
            STOP_WATERING_FOR_PLAN -> {
                val dg = arg as InfoDialog
                with(fragment) {
                    setDeviceModeDisposable = (presenter as DeviceModePresenter).setDeviceMode(
                        mainId, mainDevice?.iotId ?: "",
                        addr, port,
                        0,
                        0
                    )
                    dg.dismiss()
                }
            }
            else -> {
                val dg = arg as InfoDialog
                with(fragment) {
                    setDeviceModeDisposable = (presenter as DeviceModePresenter).setDeviceMode(
                        mainId, mainDevice?.iotId ?: "",
                        addr, port,
                        0,
                        0
                    )
                    dg.dismiss()
                }
            }
        }
    }
}
