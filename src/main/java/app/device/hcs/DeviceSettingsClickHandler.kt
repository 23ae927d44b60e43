/*
 * Routes every callback of the sub-device settings screen through one invoke, chosen by the action
 * given at construction. Deletion takes two steps: action 0 shows a hint dialog whose confirm
 * button is a new handler with action 1, which dismisses it and asks the presenter to remove the
 * sub-device. Actions 3, 4, 5 and the default branch return early unless the current home's owner
 * or rightCode equals 1. Every branch from 3 onward also requires mainDevice.enabled == 1 and
 * otherwise shows the gateway-disabled toast. Navigation passes MID and addr in a Bundle to the
 * next fragment.
 */
package app.device.hcs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.device3.SubDeviceSettingsPresenter
import app.dialog.InfoDialog
import app.dispatch.RenameDialogAction
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XLcdIconSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

// One handler for several click and dialog callbacks of the settings screen, selected by action.
class DeviceSettingsClickHandler(val fragment: HCS666FRF_XSettingsFragment, val action: Int) : Function1<Any?, Unit> {
    /**
     * arg is read only by action 1, which casts it to InfoDialog; any other type there throws
     * ClassCastException.
     */
    override fun invoke(arg: Any?) {
        when (action) {
            0 -> {
                val subDevice = Business.getSubDevice(fragment.mainDeviceId, 1)
                // Sub-device 1 of the main device picks the hint: a matching pcode gives
                // DEL_DEVICE_HINT, while a different pcode or a null sub-device gives
                // DEL_DEVICE_CANT_DISPLACE_HINT.
                val hint = if (subDevice != null && subDevice.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                    StringResolver.getText(StringKey.DEL_DEVICE_HINT)
                } else {
                    StringResolver.getText(StringKey.DEL_DEVICE_CANT_DISPLACE_HINT)
                }

                val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                builder.setMessage(hint)
                builder.setPositiveButton(StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceSettingsClickHandler(fragment, 1))
                builder.setCancelable(false).show()
            }
            1 -> {
                val dialog: Dialog = arg as InfoDialog
                dialog.dismiss()
                val presenter = fragment.getPresenter() as SubDeviceSettingsPresenter
                // A missing home or iotId is sent as an empty string rather than stopping the
                // removal.
                val hid = Business.mHome?.hid ?: ""
                val mainDeviceId = fragment.mainDeviceId
                val iotId = fragment.mainDevice?.iotId ?: ""

                presenter.removeSubDevice(fragment.deviceAddr, hid, mainDeviceId, iotId)
            }
            2 -> {
                fragment.popBackStack()
            }
            3 -> {
                // Only the home owner or a member with rights may continue
                if (Business.mHome?.owner != 1) {
                    // With mHome null both checks fail, so the action returns without any message.
                    if (Business.mHome?.rightCode != 1) return
                }

                val device = fragment.mainDevice
                // A null mainDevice counts as disabled and shows the toast.
                if (device?.enabled == 1) {
                    val subDevice = fragment.subDevice
                    // Enabled gateway but no loaded subDevice: the click does nothing.
                    if (subDevice != null) {
                        val title = StringResolver.getText(StringKey.DEVICE_NAME)
                        // The [name] placeholder in the enter-value hint is replaced by the
                        // device-name title, e.g. it becomes the prompt for entering the device
                        // name.
                        val hint = TextReplace.replaceText(StringResolver.getText(StringKey.ENTER_VALUE_HINT), "[name]", title)
                        val builder = EditDialog.DialogBuilder(fragment.getHostContext())
                        val dialog = builder.dialog
                        dialog.titleText.setText(title)
                        builder.setHint(hint)
                        builder.setupInput()
                        // The input starts with the current name, or empty when the name is null.
                        builder.setInputText(subDevice.name ?: "")
                        builder.setPositiveButton(StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT), RenameDialogAction(hint, fragment, subDevice, 5))
                        dialog.show()
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            4 -> {
                if (Business.mHome?.owner != 1) {
                    if (Business.mHome?.rightCode != 1) return
                }

                val device = fragment.mainDevice
                if (device?.enabled == 1) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mainDeviceId)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val styleFragment = HCS666FRF_XStyleFragment()
                    styleFragment.setArguments(bundle)
                    fragment.startFragment(styleFragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            5 -> {
                if (Business.mHome?.owner != 1) {
                    if (Business.mHome?.rightCode != 1) return
                }

                val panel = fragment.devicePanel
                // The icon screen opens only when there is no panel or its linkedPosition is not
                // 1, and ivChevron3 is visible; in the other cases the click does nothing and
                // shows no toast.
                if (panel == null || panel.linkedPosition != 1) {
                    if (fragment.ivChevron3.visibility == View.VISIBLE) {
                        val device = fragment.mainDevice
                        if (device?.enabled == 1) {
                            val bundle = Bundle()
                            bundle.putString("MID", fragment.mainDeviceId)
                            bundle.putInt("addr", fragment.deviceAddr)
                            val iconFragment = HCS666FRF_XLcdIconSettingsFragment()
                            iconFragment.setArguments(bundle)
                            fragment.startFragment(iconFragment)
                        } else {
                            AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    }
                }
            }
            // Unlike actions 3 to 5, this branch has no owner or rights check.
            6 -> {
                val device = fragment.mainDevice
                if (device?.enabled == 1) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mainDeviceId)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val warningFragment = WarningSettingsFragment()
                    warningFragment.setArguments(bundle)
                    fragment.startFragment(warningFragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            7 -> {
                // A missing mainDevice shows the gateway-disabled toast.
                val device = fragment.mainDevice
                val enabled = device?.enabled
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mainDeviceId)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val correctionFragment = DeviceCorrectionFragment()
                    correctionFragment.setArguments(bundle)
                    fragment.startFragment(correctionFragment)
                }
            }
            else -> {
                if (Business.mHome?.owner != 1) {
                    if (Business.mHome?.rightCode != 1) return
                }

                val device = fragment.mainDevice
                if (device?.enabled == 1) {
                    val subDevice = fragment.subDevice
                    // Without a subDevice the model lookup uses code 0.
                    val modelCode = if (subDevice != null) subDevice.modelCode else 0
                    val model = GlobalModelCache.findModelInExtra(modelCode)
                    if (model != null) {
                        val presenter = fragment.getPresenter() as SubDeviceSettingsPresenter
                        // A model whose code is null ends the handler silently.
                        val code = model.code ?: return
                        val currentSubDevice = fragment.subDevice
                        if (currentSubDevice != null) {
                            // The result of loadProductGroups is stored in the fragment's
                            // disposable field.
                            fragment.disposable = presenter.loadProductGroups(currentSubDevice.modelCode, code)
                        }
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
        }
    }
}
