/*
 * Dispatches the click and dialog-button events of the controller settings screen: each instance
 * holds one fixed action code, and invoke runs only that code's branch. Most editing branches
 * first check the current home's rights in Business.mHome and then whether fragment.mainDevice has
 * enabled == 1; if the device is not enabled, they show a toast. Edits go into fragment.editDevice
 * through duration or description dialogs. That copy is later compared against fragment.subDevice
 * when leaving the screen, or saved through fragment.saveSettings. Some dialogs chain back into
 * this class with another code: delete confirmation goes 3 to 9, and the back prompt goes 14 to 11
 * or 12.
 */
package app.controller.callbacks

import android.os.Bundle
import app.action.ActionDispatcher
import app.device.callback.DialogConfirmHandler
import app.device3.FragmentErrorHandler
import app.device3.RouteConsumer
import app.device3.ControllerSettingsPresenter
import app.dialog.InfoDialog
import app.dialog.ValveDurationDialog
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Click and dialog callbacks of [TiCoreControllerSettingsFragment]; [action] selects the callback.
 * Editing actions require the home owner or a member with edit rights (rightCode 1).
 */
class ControllerSettingsClickHandler(private val fragment: TiCoreControllerSettingsFragment, private val action: Int) :
    Function1<Any, Unit> {
    /**
     * v is whatever the caller passes, a clicked view or a dialog. Only actions 9, 10 and 11 use
     * it, and they cast it to InfoDialog, so those codes must only be registered as dialog-button
     * callbacks whose argument is an InfoDialog.
     */
    override fun invoke(v: Any) {
        when (action) {
            // Action 0 edits the duration of port 3. If the stored port parameter is missing or
            // has no duration, the dialog starts at 600. The callback gets index 3, which is what
            // IrrigationDurationCallback receives for this port.
            0 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    // A user without rights gets no toast or other feedback; the click is simply
                    // ignored.
                    return
                }
                mainDevice = fragment.mainDevice
                // Only enabled == 1 counts as enabled. A null main device or any other value falls
                // through to the disabled-gateway toast below.
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var toSave = fragment.editDevice
                    // With no edit copy, nothing is shown and no toast appears, because the branch
                    // returns right after this check.
                    if (toSave != null) {
                        val portParam = ControllerPortParam.getPortParam(toSave.getPortParamByPort(3))
                        ValveDurationDialog(fragment.hostContext, portParam?.duration ?: 600, "").showWithCallbacks(
                            IrrigationDurationCallback(portParam, toSave, fragment, 3)
                        )
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 1 edits the description of port 4. The confirmation goes to
            // PortDescriptionCallback with index 1.
            1 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var modifyDevice = fragment.editDevice
                    if (modifyDevice != null) {
                        val title = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
                        // The localized hint has a [name] placeholder, which is replaced with the
                        // dialog title. For example, a hint of "Enter [name]" with the title
                        // "Description" becomes "Enter Description".
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", title)
                        EditDialog.DialogBuilder(fragment.hostContext).apply {
                            inputDialog.titleText.text = title
                            setHint(hint)
                            // The field is prefilled with port 4's current description from the
                            // edit copy, not from the original sub-device.
                            setText(modifyDevice!!.getDescByPort(4))
                            // Description edits set '|' as the separator, while the name edit in
                            // action 5 clears any separator instead.
                            setSeparator('|')
                            setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), PortDescriptionCallback(fragment, 1))
                        }.inputDialog.show()
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 2 edits the duration of port 4 and passes index 1 to the callback. As in
            // action 0, a missing duration starts the dialog at 600.
            2 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var editSub = fragment.editDevice
                    if (editSub != null) {
                        val portParam = ControllerPortParam.getPortParam(editSub.getPortParamByPort(4))
                        ValveDurationDialog(fragment.hostContext, portParam?.duration ?: 600, "").showWithCallbacks(
                            IrrigationDurationCallback(portParam, editSub, fragment, 1)
                        )
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 3 asks before deleting the sub-device. Unlike the editing branches, it checks
            // only user rights, not whether the main device is enabled.
            3 -> {
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                    // The confirm button is wired to a new handler with code 9, which dismisses
                    // this dialog and performs the deletion.
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        ControllerSettingsClickHandler(fragment, 9)
                    )
                }.setCancelable(false).show()
                return
            }
            // Actions 4, 12 and 13 all just persist the settings through the fragment. Action 12
            // is the save button of the back prompt in action 14.
            4 -> {
                fragment.saveSettings()
                return
            }
            // Action 5 renames the device. Unlike the description and duration branches, it does
            // not require an edit copy; with none, the field starts empty.
            5 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val title = LocaleText.getText(StringKey.DEVICE_NAME)
                    val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", title)
                    val builder = EditDialog.DialogBuilder(fragment.hostContext)
                    builder.apply {
                        inputDialog.titleText.text = title
                        setHint(hint)
                        clearSeparator()
                        setText(fragment.editDevice?.name ?: "")
                        setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            DialogConfirmHandler(4, hint, fragment)
                        )
                    }
                    builder.inputDialog.show()
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 6 opens the information screen without any rights or enabled check. The main
            // device id goes under "MID" and the sub-device address under "addr".
            6 -> {
                val data = Bundle().apply {
                    putString("MID", fragment.mainDeviceId)
                    putInt("addr", fragment.subDeviceAddr)
                }
                ControllerInformationFragment().apply { arguments = data }.also {
                    fragment.startFragment(it)
                }
                return
            }
            // Action 7 opens the style screen. It passes the same two arguments as action 6, but
            // only after the rights and enabled checks.
            7 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val newInstance = TiCoreControllerStyleFragment().apply {
                        arguments = Bundle().apply {
                            putString("MID", fragment.mainDeviceId)
                            putInt("addr", fragment.subDeviceAddr)
                        }
                    }
                    fragment.startFragment(newInstance)
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 8 fetches the product group distribution for the sub-device's model. If there
            // is no sub-device, model code 0 is looked up. If no model matches, the branch returns
            // without a request and without feedback.
            8 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val product =
                        GlobalModelUtils.findModelInExtra(fragment.subDevice?.modelCode ?: 0)
                    if (product != null) {
                        // This cast assumes the presenter is a ControllerSettingsPresenter and throws if
                        // it is not. Action 9 relies on the same cast.
                        val pre = fragment.presenter as ControllerSettingsPresenter
                        // These early returns exit invoke before the loading dialog is shown, so a
                        // product without a code or a missing model code leaves the screen
                        // unchanged.
                        val setProductValue = product.code ?: return
                        val modelCode = fragment.subDevice?.modelCode ?: return
                        // The loading indicator is shown before the request is built and
                        // subscribed.
                        pre.view?.showLoadingDialog(true)
                        val api = ServiceGenerator.createRalnolixService(
                                Business.mToken
                            )
                        // The subscription is kept in fragment.disposable and also bound to the
                        // view's auto-dispose scope. A success is routed through RouteConsumer 22
                        // to an ActionDispatcher carrying the model code, code 11 and the
                        // presenter. An error is routed through RouteConsumer 23 to
                        // FragmentErrorHandler with code 2.
                        fragment.disposable =
                            api.productGroupDistribution(
                                Business.language,
                                setProductValue
                            ).configuration()
                                .`as`(
                                    pre.view!!.bindAutoDispose()
                                ).subscribe(
                                    RouteConsumer(
                                        22,
                                        ActionDispatcher(
                                            modelCode,
                                            11,
                                            pre
                                        )
                                    ), RouteConsumer(
                                        23,
                                        FragmentErrorHandler(
                                            pre,
                                            2
                                        )
                                    )
                                )
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 9 runs only as the confirm button of the delete prompt from action 3, so v is
            // that dialog. It is dismissed first, then the presenter is asked to delete.
            9 -> {
                val dialog = v as InfoDialog
                dialog.dismiss()
                (fragment.presenter as ControllerSettingsPresenter).deleteSubDevice(
                    fragment.subDeviceAddr,
                    Business.mHome?.hid ?: "",
                    fragment.mainDeviceId,
                    fragment.mainDevice?.iotId ?: ""
                )
                return
            }
            // Actions 10 and 11 behave the same way: they close the dialog and leave the screen.
            // Action 11 is the discard button of the back prompt in action 14, so unsaved edits
            // are dropped.
            10 -> {
                val dialog = v as InfoDialog
                dialog.dismiss()
                fragment.goBack()
                return
            }
            11 -> {
                val dialog = v as InfoDialog
                dialog.dismiss()
                fragment.goBack()
                return
            }
            12 -> {
                fragment.saveSettings()
                return
            }
            13 -> {
                fragment.saveSettings()
                return
            }
            // Action 14 handles leaving the screen. The fragment closes directly when name, port
            // descriptions and parameters of the edit copy equal those of the original. Two nulls
            // count as equal, so a missing edit copy and a missing sub-device also close directly.
            14 -> {
                if (fragment.editDevice?.name == fragment.subDevice?.name && fragment.editDevice?.portDescribe == fragment.subDevice?.portDescribe && fragment.editDevice?.param == fragment.subDevice?.param) {
                    fragment.goBack()
                    return
                }
                // If anything differs, a non-cancelable prompt offers discard (code 11, leave
                // without saving) or save (code 12, saveSettings).
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.apply {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        ControllerSettingsClickHandler(fragment, 11)
                    )
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        ControllerSettingsClickHandler(fragment, 12)
                    )
                }.setCancelable(false).show()
                return
            }
            // Action 15 edits the description of port 1. Unlike the other description branches,
            // its confirmation goes to DialogConfirmHandler with code 5 and the edit copy itself.
            15 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var descDevice = fragment.editDevice
                    if (descDevice != null) {
                        val title = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", title)
                        EditDialog.DialogBuilder(fragment.hostContext).apply {
                            inputDialog.titleText.text = title
                            setHint(hint)
                            setText(descDevice!!.getDescByPort(1))
                            setSeparator('|')
                            setPositiveButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                DialogConfirmHandler(5, descDevice, fragment)
                            )
                        }.inputDialog.show()
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 16 edits the duration of port 1 and passes index 2 to the callback. A missing
            // duration starts the dialog at 600.
            16 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var editSub = fragment.editDevice
                    if (editSub != null) {
                        val portParam = ControllerPortParam.getPortParam(editSub.getPortParamByPort(1))
                        ValveDurationDialog(fragment.hostContext, portParam?.duration ?: 600, "").showWithCallbacks(
                            IrrigationDurationCallback(portParam, editSub, fragment, 2)
                        )
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 17 edits the description of port 2. Its confirmation goes to
            // PortDescriptionCallback with index 0.
            17 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var edited = fragment.editDevice
                    if (edited != null) {
                        var title = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", title)
                        EditDialog.DialogBuilder(fragment.hostContext).apply {
                            inputDialog.titleText.text = title
                            setHint(hint)
                            setText(edited!!.getDescByPort(2))
                            setSeparator('|')
                            setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), PortDescriptionCallback(fragment, 0))
                        }.inputDialog.show()
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            // Action 18 edits the duration of port 2 and passes index 0 to the callback. A missing
            // duration starts the dialog at 600.
            18 -> {
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var editSub = fragment.editDevice
                    if (editSub != null) {
                        val portParam = ControllerPortParam.getPortParam(editSub.getPortParamByPort(2))
                        ValveDurationDialog(fragment.hostContext, portParam?.duration ?: 600, "").showWithCallbacks(
                            IrrigationDurationCallback(portParam, editSub, fragment, 0)
                        )
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
            else -> {
                // Every code not matched above, including negative values and values above 18,
                // edits the description of port 3. Its confirmation goes to
                // PortDescriptionCallback with index 2.
                var mainDevice: MainDevice?
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode == 1))) {
                    return
                }
                mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    var portDevice = fragment.editDevice
                    if (portDevice != null) {
                        val title = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", title)
                        EditDialog.DialogBuilder(fragment.hostContext).apply {
                            inputDialog.titleText.text = title
                            setHint(hint)
                            setText(portDevice!!.getDescByPort(3))
                            setSeparator('|')
                            setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), PortDescriptionCallback(fragment, 2))
                        }.inputDialog.show()
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                return
            }
        }
    }

}
