/*
 * Dispatches actions from the controller port screen by kind. Kind 0 and any kind above 6 open a
 * page for the linked soil sensor. Kinds 1 and 2 send a device-mode request from a dialog and
 * close it. Kinds 3 and 4 gate start operations 1 and 2 on gateway, battery and online state. Kind
 * 5 opens the port plan screen, and kind 6 opens a chart activity. Several branches read mid,
 * addr, port or iot id from the fragment and pass them on.
 */
package app.controller.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.device3.DeviceControlRequest
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class ControllerPortAction(
    val fragment: ControllerPortFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        when (kind) {
            // Because run is inline, a bare return inside a branch is a non-local return from
            // invoke.
            0 -> kotlin.run {
                val it = v as View
                val subDevicePanel = fragment.soilDevicePanel
                // Nothing opens without a linked soil sensor panel.
                if (subDevicePanel == null) return

                val bundle = Bundle()
                bundle.putString("id", subDevicePanel.ID)
                bundle.putInt("pCode", subDevicePanel.pCode)

                var clazz: Class<out QMUIFragment>

                // The pCode picks the screen: a pCode equal to the HCS021 sensor model's opens
                // SecondSensorFragment, and every other pCode opens SensorFragment.
                if (subDevicePanel.pCode == ProductModels.sensorHcs021Frf.pCode) {
                    clazz = SecondSensorFragment::class.java
                } else {
                    clazz = SensorFragment::class.java
                }

                // QMUIFragmentActivity.intentOf hosts the chosen fragment class inside
                // DeviceActivity with the bundle.
                fragment.startActivity(
                    QMUIFragmentActivity.intentOf(
                        fragment.hostContext,
                        DeviceActivity::class.java,
                        clazz,
                        bundle
                    )
                )
            }
            1 -> kotlin.run {
                val dialog = v as InfoDialog
                // A missing main device falls back to an empty iot id. The returned request is
                // kept on fragment.modeRequest, and the dialog closes after the request is made.
                val deviceId = fragment.mainDevice?.iotId ?: ""
                fragment.modeRequest = (fragment.presenter as DeviceControlRequest).setDeviceMode(
                    fragment.deviceMid, deviceId, fragment.addr, fragment.port, 0, 0)
                dialog.dismiss()
            }
            2 -> kotlin.run {
                val dialog = v as InfoDialog
                val iotId = fragment.mainDevice?.iotId ?: ""
                fragment.modeRequest = (fragment.presenter as DeviceControlRequest).setDeviceMode(
                    fragment.deviceMid, iotId, fragment.addr, fragment.port, 0, 0)
                dialog.dismiss()
            }
            3 -> kotlin.run {
                val it = v as View
                val device = fragment.mainDevice

                // The guards run in order and each stops at its first failure with a toast:
                // gateway missing or not enabled, then sub-device bat equal to 3, then either
                // panel not taken on. A null sub-device panel skips the battery check but fails
                // the online check.
                if (device == null || device.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }

                if (fragment.subDevicePanel?.bat == 3) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_NO_POWER))
                    return
                }

                if (fragment.mainDevicePanel?.isTakeOn != true ||
                    fragment.subDevicePanel?.isTakeOn != true) {
                    AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    return
                }
                // The operation starts only after every guard passes; kind 4 runs the same guards
                // and starts operation 2.
                fragment.startOperation(1)
            }
            4 -> kotlin.run {
                val it = v as View
                val device = fragment.mainDevice

                if (device == null || device.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }

                if (fragment.subDevicePanel?.bat == 3) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_NO_POWER))
                    return
                }

                if (fragment.mainDevicePanel?.isTakeOn != true ||
                    fragment.subDevicePanel?.isTakeOn != true) {
                    AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    return
                }
                fragment.startOperation(2)
            }
            5 -> kotlin.run {
                val it = v as View
                val mainDevice = fragment.mainDevice
                // Nothing opens when the main device is null, since the plan screen is given its
                // iot id under iot_id.
                if (mainDevice != null) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.deviceMid)
                    bundle.putInt("addr", fragment.addr)
                    bundle.putInt("port", fragment.port)
                    bundle.putString("iot_id", mainDevice.iotId)
                    val planFragment = ControllerPortPlanFragment()
                    planFragment.arguments = bundle
                    fragment.startFragment(planFragment)
                }

            }
            6 -> kotlin.run {
                val it = v as View
                val bundle = Bundle()
                bundle.putString("MID", fragment.deviceMid)
                bundle.putInt("addr", fragment.addr)
                bundle.putInt("port", fragment.port)

                // The bundle goes in as one extra under the key data, not as separate extras.
                val intent = Intent(fragment.hostContext, ChartWebActivity::class.java)
                intent.putExtra("data", bundle)
                fragment.startActivity(intent)
            }
            else -> kotlin.run {
                val it = v as View
                val subDevicePanel = fragment.soilDevicePanel
                if (subDevicePanel == null) return

                val bundle = Bundle()
                bundle.putString("id", subDevicePanel.ID)
                bundle.putInt("pCode", subDevicePanel.pCode)

                var clazz: Class<out QMUIFragment>

                if (subDevicePanel.pCode == ProductModels.sensorHcs021Frf.pCode) {
                    clazz = SecondSensorFragment::class.java
                } else {
                    clazz = SensorFragment::class.java
                }

                fragment.startActivity(
                    QMUIFragmentActivity.intentOf(
                        fragment.hostContext,
                        DeviceActivity::class.java,
                        clazz,
                        bundle
                    )
                )
            }
        }
    }
}
