/*
 * Handles the taps and dialog buttons of a port controller sub-device's settings page. Each
 * SettingsActionHandler carries an action code, and invoking it runs that code's branch against
 * the shared fragment. Several branches open a dialog whose buttons are new handler instances with
 * other codes, so one flow spans two calls: delete goes 0 then 5, and leaving with unsaved edits
 * goes 6 then 3 or 4. Edit branches first check rights through Business.mHome owner or rightCode,
 * then check that mainDevice.enabled is 1. Network branches show a loading dialog and subscribe
 * success and error consumers bound to the view's lifecycle.
 */
package app.ui.portcontrol

import android.os.Bundle
import app.action.ActionDispatcher
import app.device.callback.DialogConfirmHandler
import app.database.ResponseHandler
import app.device3.DispatchConsumer
import app.device3.TaskErrorHandler
import app.device3.TokenBoundRalnolixService
import app.dialog.InfoDialog
import app.text.TextReplace
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.FlushBean
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4FlowMeterFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * Click and dialog callbacks of the HTV113FRF_V4 settings page, selected by [action].
 */
class SettingsActionHandler(
    val fragment: HTV113FRF_V4SettingsFragment,
    val action: Int
) : Function1<Any, Unit> {

    /**
     * arg depends on the caller: the dialog for button callbacks, the object to bundle for code
     * 10, and unused elsewhere. Every branch ends in return, so one call performs exactly one
     * action.
     */
    override fun invoke(arg: Any) {
        when (this.action) {
            // Code 0 asks for delete confirmation. A user without rights gets no feedback at all.
            // Confirming re-enters this handler with code 5, and setCancelable(false) means the
            // dialog can only be closed through a button.
            0 -> {
                // Only the home owner or a member with management rights may go on
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    val b = HintDialog.DialogBuilder(fragment.getHostContext())
                    b.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                    b.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        SettingsActionHandler(fragment, 5)
                    )
                    b.setCancelable(false).show()
                    return
                }
                return
            }
            // Code 3 is the discard button of the unsaved-changes dialog built by code 6.
            // Dismissing before popBackStack keeps the dialog from outliving the page.
            1, 3 -> {
                val dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
                return
            }
            // Code 4 is the save button of that same dialog. The cast only checks the argument
            // type, and this branch does not dismiss the dialog.
            2, 4 -> {
                arg as InfoDialog
                fragment.saveDevice()
                return
            }
            // Code 5 runs after delete is confirmed. A missing home hid or main device iotId is
            // sent as an empty string rather than stopping the request.
            5 -> {
                val dialog = arg as InfoDialog
                dialog.dismiss()
                val presenter = fragment.getPresenter() as TokenBoundRalnolixService
                val hid = Business.mHome?.hid ?: ""
                val mainDeviceId = fragment.mainDevice?.iotId ?: ""
                val subDeviceId = fragment.mid
                val addr = fragment.address
                val view = presenter.viewRef
                var baseView: BaseMvpFragment<*>? = view as? BaseMvpFragment<*>
                baseView?.showLoadingDialog(true)
                // The loading dialog is already visible here, so both early exits must hide it
                // again or it would stay on screen.
                if (Business.getMainDevice(subDeviceId) == null) {
                    baseView = presenter.viewRef as? BaseMvpFragment<*>
                    baseView?.hideLoadingDialog()
                    return
                }
                val deleteSubDeviceInfo =
                    Business.getSubDeviceDeleteSubRequest(hid, subDeviceId, mainDeviceId, addr, 1)
                if (deleteSubDeviceInfo == null) {
                    baseView = presenter.viewRef as? BaseMvpFragment<*>
                    baseView?.hideLoadingDialog()
                    return
                }
                // Only the request part of the built info is serialized as the UTF-8 JSON body.
                // The whole info object and addr still go to the success handler.
                val json = Gson().toJson(deleteSubDeviceInfo.request)
                val body = RequestBody.create(
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                    json.toString()
                )
                // bindAutoDispose ties the subscription to the view's lifecycle. Success and
                // error each go to their own handler.
                presenter.ralnolixClient.deleteSubDevice(body)
                    .configuration()
                    .`as`((presenter.viewRef as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        DispatchConsumer(
                            20,
                            ResponseHandler(presenter, subDeviceId, deleteSubDeviceInfo, addr, 10)
                        ),
                        DispatchConsumer(15, TaskErrorHandler(presenter, 0))
                    )
                return
            }
            // Code 6 handles back navigation. Only name, portDescribe and param are compared, so
            // edits to other fields leave the page without a prompt.
            6 -> {
                // Two nulls compare equal, so with no sub-device loaded the page simply closes. If
                // the edited name is "Pump A" and the original is "Pump", hasChanged is true and
                // the save/discard dialog opens.
                val hasChanged = fragment.editedSubDevice?.name != fragment.originalSubDevice?.name
                        || fragment.editedSubDevice?.portDescribe != fragment.originalSubDevice?.portDescribe
                        || fragment.editedSubDevice?.param != fragment.originalSubDevice?.param
                if (!hasChanged) {
                    fragment.popBackStack()
                } else {
                    val b = HintDialog.DialogBuilder(fragment.getHostContext())
                    b.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    b.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        SettingsActionHandler(fragment, 3)
                    )
                    b.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        SettingsActionHandler(fragment, 4)
                    )
                    b.setCancelable(false).show()
                    return
                }
                return
            }
            // Code 7 saves immediately, without the confirmation dialog.
            7 -> {
                fragment.saveDevice()
                return
            }
            // Code 8 renames the sub-device. A null or non-1 enabled value counts as a disabled
            // gateway; for example, enabled=0 shows a toast and opens no dialog.
            8 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    // The localized label is used both as the dialog's title text and in place of
                    // "[name]" in the prompt. The resulting title also goes to
                    // DialogConfirmHandler with code 9.
                    val hint = LocaleText.getText(StringKey.DEVICE_NAME)
                    val title = TextReplace.replace(
                        LocaleText.getText(StringKey.ENTER_VALUE_HINT),
                        "[name]",
                        hint
                    )
                    val b = EditDialog.DialogBuilder(fragment.getHostContext())
                    val dialog = b.dialog
                    dialog.titleText.text = hint
                    b.setTitle(title)
                    b.applyDefaults()
                    // The field is prefilled with the current edited name, or left empty when
                    // there is none.
                    var name = fragment.editedSubDevice?.name ?: ""
                    b.setValue(name)
                    b.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        DialogConfirmHandler(9, title, fragment)
                    )
                    dialog.show()
                    return
                }
                return
            }
            // Code 9 opens the style page with the same rights and gateway checks. The page
            // receives its device under MID and addr.
            9 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.address)
                    val styleFragment = HTV113FRF_V4StyleFragment()
                    styleFragment.arguments = bundle
                    fragment.startFragment(styleFragment)
                    return
                }
                return
            }
            // Code 10 skips both checks. arg is wrapped into a bundle under "it", and MID and addr
            // are added before the information page opens.
            10 -> {
                val bundle = BundleUtils.newBundle(arg, "it")
                bundle.putString("MID", fragment.mid)
                bundle.putInt("addr", fragment.address)
                val fragment2 = ControllerInformationFragment()
                fragment2.arguments = bundle
                fragment.startFragment(fragment2)
                return
            }
            // Code 11 looks up the product group using originalSubDevice's modelCode, with 0 when
            // it is missing. It stops silently if no model is found or the model has no code.
            11 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    val modelCode = fragment.originalSubDevice?.modelCode ?: 0
                    val model = GlobalModelCache.utils.findModelInExtra(modelCode)
                    if (model == null) {
                        return
                    }
                    val productGroupId = model.code ?: return
                    val subModelCode = fragment.originalSubDevice?.modelCode ?: return
                    val presenter = fragment.getPresenter() as TokenBoundRalnolixService
                    val view = presenter.viewRef
                    val baseView = view as? BaseMvpFragment<*>
                    baseView?.showLoadingDialog(true)
                    // The subscription is stored in fragment.disposable. The loading dialog is
                    // shown first, and success goes to ActionDispatcher along with subModelCode.
                    fragment.disposable = ServiceGenerator.createRalnolixService(Business.mToken)
                        .productGroupDistribution(Business.language, productGroupId)
                        .configuration()
                        .`as`((presenter.viewRef as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            DispatchConsumer(
                                18,
                                ActionDispatcher(subModelCode, 16, presenter)
                            ),
                            DispatchConsumer(19, TaskErrorHandler(presenter, 2))
                        )
                    return
                }
                return
            }
            // Code 12 edits the description of port 1. It stops silently if there is no edited
            // sub-device. The builder gets '|' as its separator, and confirming passes subDevice
            // to DialogConfirmHandler with code 8.
            12 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    val subDevice = fragment.editedSubDevice ?: return
                    val hint = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
                    val title = TextReplace.replace(
                        LocaleText.getText(StringKey.ENTER_VALUE_HINT),
                        "[name]",
                        hint
                    )
                    val b = EditDialog.DialogBuilder(fragment.getHostContext())
                    val dialog = b.dialog
                    dialog.titleText.text = hint
                    b.setTitle(title)
                    b.setValue(subDevice.getDescByPort(1))
                    b.setSeparator('|')
                    b.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        DialogConfirmHandler(8, subDevice, fragment)
                    )
                    dialog.show()
                    return
                }
                return
            }
            // Code 13 opens the flow meter page for port 1. An unparsable flush parameter falls
            // back to a default FlushBean.
            13 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    val subDevice = fragment.editedSubDevice ?: return
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.address)
                    bundle.putInt("port", 1)
                    bundle.putString("device_id", subDevice.did)
                    var flowBean = FlushBean.getFlushParam(
                        subDevice.getWaterFlushParamByPort(1)
                    )
                    flowBean = flowBean ?: FlushBean()
                    // A flowDevice of 0 skips the lookup, and so does a lookup that finds nothing;
                    // either way the page gets no "data" key. For flowDevice 3 matching a
                    // sub-device with addr 7, "data" is 7.
                    if (flowBean.flowDevice != 0) {
                        val flowDevice = Business.getSubDevice(fragment.mid, flowBean.flowDevice)
                        if (flowDevice != null) {
                            bundle.putInt("data", flowDevice.addr)
                        }
                    }
                    val flowFragment = HTV113FRF_V4FlowMeterFragment()
                    flowFragment.arguments = bundle
                    fragment.startFragment(flowFragment)
                    return
                }
                return
            }
            else -> {
                if (fragment.mainDevice?.enabled == null || fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val subDevice = fragment.editedSubDevice
                val param = subDevice?.getWaterFlushParamByPort(1) ?: ""
                val bundle = Bundle()
                bundle.putInt("port", 1)
                bundle.putString("data", param)
                bundle.putString("MID", fragment.mid)
                bundle.putInt("addr", fragment.address)
                val autoFragment = HTV113FRF_V4AutoFlushingFragment()
                autoFragment.arguments = bundle
                fragment.startFragment(autoFragment)
                return
            }
        }
    }
}
