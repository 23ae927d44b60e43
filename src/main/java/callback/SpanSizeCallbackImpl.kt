package callback

import android.os.Bundle
import app.device2.ProductModels
import app.dialog.AddDeviceDialog
import app.gateway.GatewayClickHandler
import app.gateway.ViewHelpers
import app.ui.adapter.DevicePanelListener
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * GatewayFragment's sub-device grid: a cell opens that sub-device, the add cell starts adding
 * one (both moved here from ActionDispatcher's R8-merged cases).
 */
class SpanSizeCallbackImpl(val target: Any?) : DevicePanelListener {
    override fun onRefresh() {
        val fragment = target as GatewayFragment
        val mainDevice = fragment.mainDevice
        // enabled must be exactly 1. A missing device or a null flag shows the disabled hint at
        // the end.
        if (mainDevice != null && mainDevice.enabled != null && mainDevice.enabled == 1) {
            val devicePanel = fragment.devicePanel
            // An enabled gateway whose panel is not isTakeOn gets the offline dialog instead.
            if (devicePanel != null && devicePanel.isTakeOn) {
                val modelCode = fragment.mainDevice?.modelCode
                if (modelCode != null && (modelCode == ProductModels.gatewayHwg043Wb.modelCode || modelCode == ProductModels.gatewayHwg009Bw.modelCode || modelCode == ProductModels.gatewayHwg004WrfV2.modelCode || modelCode == ProductModels.gatewayHwg023WbrfV2.modelCode)) {
                    val softVer = fragment.mainDevice?.softVer
                    if (softVer != null && softVer.isNotEmpty()) {
                        val split = softVer.split(".")
                        // A version without exactly three dot-separated parts skips the dialog and
                        // goes to the scan-code flow.
                        if (split.size == 3) {
                            try {
                                val num: String =
                                    Regex("\\D").replace(split[2], "")
                                // Only the digits of the third version part count. "1.0.1007" and
                                // "1.0.1007b" both give 1007, and the dialog then opens only if
                                // hasCompatibleSubDevice is also true. A part with no digits
                                // becomes "", and toInt throws on it, as it does on a digit run
                                // too large for Int. The catch then falls through to the scan-code
                                // flow below.
                                if (num.toInt() >= 1007 && fragment.hasCompatibleSubDevice()) {
                                    val gatewayClickHandler = GatewayClickHandler(
                                        fragment, 7)
                                    AddDeviceDialog(fragment.requireContext(), gatewayClickHandler).show()
                                    return
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else if (modelCode != null && modelCode == ProductModels.gatewayHwg040Wlbrf.modelCode && fragment.hasCompatibleSubDevice()) {
                    val gatewayClickHandler =
                        GatewayClickHandler(fragment, 8)
                    AddDeviceDialog(fragment.requireContext(), gatewayClickHandler).show()
                    return
                }
                // This is reached when no dialog was shown. It opens ChooseRealDeviceFragment in
                // SmartConfigActivity with this gateway's MID.
                val bundle = Bundle()
                bundle.putString("MID", fragment.MID)
                fragment.startActivity(QMUIFragmentActivity.intentOf(
                        fragment.requireContext(),
                        SmartConfigActivity::class.java,
                        ChooseRealDeviceFragment::class.java,
                        bundle))
                return
            }
            val offlineDialog = HintDialog.DialogBuilder(fragment.requireContext())
            offlineDialog.setMessage(LocaleText.getText(StringKey.DEVICE_OFFLINE))
            ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, offlineDialog, false)
            return
        }
        val disableDialog = HintDialog.DialogBuilder(fragment.requireContext())
        disableDialog.setMessage(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
        ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, disableDialog, false)
    }

    override fun onPanelChanged(position: Int, panel: DevicePanel) {
        val fragment = target as GatewayFragment
        // Positions past the end of subDevicePanels are ignored.
        if (position < fragment.subDevicePanels.size) {
            val args = Bundle()
            val subPanel: DevicePanel =
                fragment.subDevicePanels[position]
            args.putString("id", fragment.subDevicePanels[position].ID)
            args.putInt("port", 1)
            args.putInt("pCode", subPanel.pCode)
            // The device opens only for models with a secondary model code and only when a base
            // activity is found. port is always 1.
            if (GlobalModelUtils.hasSecondaryModelCode(
                    subPanel.modelCode)
            ) {
                val activity: RalnoLixBaseActivity? =
                    AppUtils.getBaseActivity(fragment)
                if (activity != null) {
                    AppUtils.openDeviceByModel(activity,
                        subPanel.pCode,
                        subPanel.modelCode,
                        args)
                }
            }
        }
    }
}
