/*
 * Handles the actions of one device settings screen, choosing the action by the mode integer fixed
 * at construction. The invoke argument is read only in mode 1, where it must be the dialog being
 * confirmed. Modes 3 to 7 share a gate: they return silently unless the owner id or the right code
 * equals 1. They then show a gateway-disabled toast unless the main device's enabled flag is
 * exactly 1. Past the gate they rename the device, load product groups, or open the style, warning
 * or correction screens. Any mode outside 0 to 8 asks for delete confirmation, and its confirm
 * button is a new handler in mode 1, so deletion always takes two steps.
 */
package app.text

import android.os.Bundle
import app.util3.ViewUtils
import app.device.callback.DialogConfirmHandler
import app.device3.SubDeviceSettingsPresenter
import app.dialog.InfoDialog
import app.gateway.ViewHelpers
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.GlobalModelUtils
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

// Each mode is one click or dialog callback of the settings screen.
class SettingsClickHandler(
    val fragment: HCS999FRFSettingsFragment,
    val mode: Int
) : Function1<Any?, Unit> {
    /**
     * Both the presenter and the fragment state are read when the click happens, not when the
     * handler is built. A handler created early still sees the current main device and sub device.
     */
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                fragment.refreshViews()
            }
            1 -> {
                // The value must be an InfoDialog, or this cast throws ClassCastException. The
                // delete dialog from the else branch registers this mode as its confirm button, so
                // that dialog arrives here.
                val dialog = value as InfoDialog
                dialog.dismiss()
                // The dialog is already dismissed at this point. If the presenter is not a
                // SubDeviceSettingsPresenter, or mainDevice is null, the exception comes after the
                // dialog has closed and nothing is removed.
                val presenter = fragment.getPresenter() as SubDeviceSettingsPresenter
                val homeId = GatewayHelper.currentHomeId(Business)
                val mid = fragment.mid
                val iotId = fragment.mainDevice!!.iotId
                // Removal uses the sub device address together with the current home id, the
                // fragment's mid and the main device's iotId.
                presenter.removeSubDevice(fragment.deviceAddr, homeId, mid, iotId)
            }
            2 -> {
                fragment.goBack()
            }
            3 -> {
                // Either of the two rights is needed to change settings
                if (ViewUtils.findOwnerId(Business) != 1 && ViewUtils.findRightCode(Business) != 1) {
                    // The method returns with no feedback only when neither value is 1. For
                    // example, owner id 2 with right code 1 passes.
                    return
                }
                val enabled = fragment.mainDevice!!.enabled
                // A null flag or any value other than 1, such as 0, leads to the toast and nothing
                // is opened.
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val name = LocaleText.getText(StringKey.DEVICE_NAME)
                    // The localized device name is put in place of the "[name]" placeholder of the
                    // enter-value template, so the title and the hint name the same field.
                    val hint = TextReplace.replace(LocaleText.getText(StringKey.ENTER_VALUE_HINT), "[name]", name)
                    val builder = EditDialog.DialogBuilder(fragment.getHostContext())
                    val dialog = builder.dialog
                    dialog.titleText.setText(name)
                    builder.setHint(hint)
                    builder.applyDefaults()
                    // The current name is prefilled, and an empty string is used when it is null.
                    // subDevice itself must not be null, or the !! throws.
                    builder.setInputText(fragment.subDevice!!.name ?: "")
                    // The confirm click goes to DialogConfirmHandler in mode 2, which receives the
                    // same hint and the fragment.
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        DialogConfirmHandler(2, hint, fragment)
                    )
                    dialog.show()
                }
            }
            4 -> {
                if (ViewUtils.findOwnerId(Business) != 1 && ViewUtils.findRightCode(Business) != 1) {
                    return
                }
                val enabled = fragment.mainDevice!!.enabled
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val subDevice = fragment.subDevice
                    // Without a sub device, model code 0 is looked up. The load below runs only if
                    // a model is found, its code is not null and the sub device is still present.
                    // Otherwise the click does nothing and shows no message.
                    val model = GlobalModelUtils.findModelInExtra(if (subDevice != null) subDevice.modelCode else 0)
                    if (model != null) {
                        val presenter = fragment.getPresenter() as SubDeviceSettingsPresenter
                        val code = model.code
                        if (code != null) {
                            val currentSubDevice = fragment.subDevice
                            if (currentSubDevice != null) {
                                // The fragment keeps the returned disposable, replacing any
                                // earlier one held in that field.
                                fragment.disposable = presenter.loadProductGroups(currentSubDevice.modelCode, code)
                            }
                        }
                    }
                }
            }
            5 -> {
                if (ViewUtils.findOwnerId(Business) != 1 && ViewUtils.findRightCode(Business) != 1) {
                    return
                }
                val enabled = fragment.mainDevice!!.enabled
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle()
                    // Modes 5, 6 and 7 build the same arguments, "MID" and "addr". Only the screen
                    // that is started differs.
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val styleFragment = HCS999FRFStyleFragment()
                    styleFragment.arguments = bundle
                    fragment.startFragment(styleFragment)
                }
            }
            6 -> {
                if (ViewUtils.findOwnerId(Business) != 1 && ViewUtils.findRightCode(Business) != 1) {
                    return
                }
                val enabled = fragment.mainDevice!!.enabled
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val warningFragment = WarningSettingsFragment()
                    warningFragment.arguments = bundle
                    fragment.startFragment(warningFragment)
                }
            }
            7 -> {
                if (ViewUtils.findOwnerId(Business) != 1 && ViewUtils.findRightCode(Business) != 1) {
                    return
                }
                // Unlike modes 3 to 6, this uses a safe call. A missing main device gives a null
                // flag and shows the toast instead of throwing.
                val enabled = fragment.mainDevice?.enabled
                if (enabled == null || enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val correctionFragment = DeviceCorrectionFragment()
                    correctionFragment.arguments = bundle
                    fragment.startFragment(correctionFragment)
                }
            }
            8 -> {
                // Mode 8 only shows a hint and skips both the rights check and the enabled check.
                val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                builder.setMessage(LocaleText.getText(StringKey.SIGNAL_STRENGTH_HINT))
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
            }
            else -> {
                // Every mode without its own branch ends up here, including negative values and
                // any value from 9 upward.
                val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                builder.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    SettingsClickHandler(fragment, 1)
                )
                // The dialog cannot be cancelled, so it closes only through its buttons. The
                // confirm button leads to mode 1 above.
                builder.setCancelable(false).show()
            }
        }
    }
}
