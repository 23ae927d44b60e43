/*
 * Handles taps and dialog confirmations on the HCS008FRF settings screen, with the action code
 * fixed at construction picking the branch in invoke. Some branches chain: delete (0) opens a hint
 * whose confirm button is a new listener with code 2, and clear-flow (9) does the same with code
 * 1, so codes 1 and 2 receive the dialog rather than a View. Network branches read the main device
 * id, address and presenter from the fragment, show the presenter's loading dialog, then pass
 * results to CallbackConsumer wrappers bound to the fragment through bindAutoDispose. Edit
 * branches share one gate: an admin check on Business.mHome, then the main device must report
 * enabled == 1.
 */
package app.device.hcs008frf

import app.action.ActionDispatcher
import app.ralnolix.callbacks.CallbackDispatcher
import app.database.ResponseHandler
import app.device3.CallbackConsumer
import app.device3.ErrorMessageHandler
import app.device3.FlowMeterSettingsPresenter
import app.dialog.InfoDialog
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import android.os.Bundle
import android.view.View
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Click and dialog callbacks of the HCS008FRF settings screen; [action] selects the handler. */
class SettingsActionListener(
    private val fragment: HCS008FRFSettingsFragment,
    private val action: Int
) : (Any?) -> Unit {

    /**
     * The type of param depends on the branch: a View for button clicks, an InfoDialog for confirm
     * buttons built in branches 0 and 9; a mismatch throws ClassCastException at the cast.
     */
    override fun invoke(param: Any?) {
        when (action) {
            0 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val hintBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                hintBuilder.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                // Confirming here sends nothing; it creates a listener with code 2, and that
                // branch sends the delete request.
                hintBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), SettingsActionListener(fragment, 2))
                hintBuilder.create(false).show()
                Unit
            }
            // Reached only from the confirm button of branch 9's dialog.
            1 -> {
                val dialog = param as InfoDialog
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag

                val presenter = fragment.presenter as FlowMeterSettingsPresenter
                val mainDeviceId = fragment.mainDeviceId
                val mainDevice = fragment.mainDevice
                val iotId = mainDevice?.iotId
                val deviceAddr = fragment.deviceAddr

                val callback = presenter.view as BaseMvpFragment<*>?
                callback?.showLoadingDialog(true)

                val mainDeviceObj = Business.getMainDevice(mainDeviceId)
                // When Business has no record for mainDeviceId, deviceName and productKey are
                // null, and JSONObject.put with a null value removes the key, so the body then
                // lacks those fields.
                val json = JSONObject().apply {
                    put("deviceName", mainDeviceObj?.deviceName)
                    put("productKey", mainDeviceObj?.productKey)
                    put("mid", mainDeviceId)
                    put("port", 1)
                    put("addr", deviceAddr)
                    put("mode", 0)
                }
                val reqBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                // presenter.view!! throws if the presenter has no view at this point; success goes
                // to CallbackDispatcher with the id and address, errors to ErrorMessageHandler.
                presenter.client.setDeviceMode(reqBody).configuration()
                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                        CallbackConsumer(18, CallbackDispatcher(presenter, mainDeviceId, deviceAddr, 7)),
                        CallbackConsumer(19, ErrorMessageHandler(presenter, 2))
                    )
                Unit
            }
            2 -> {
                val dialog = param as InfoDialog
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                // Dismissing first leaves only the loading dialog on screen while the request
                // runs.
                dialog.dismiss()
                val presenter = fragment.presenter as FlowMeterSettingsPresenter
                val business = Business
                // A missing home or iotId falls back to an empty string instead of aborting; only
                // an unknown main device or a null request stops the call.
                val houseId = business.mHome?.hid ?: ""
                val mainDeviceId = fragment.mainDeviceId
                val iotId = fragment.mainDevice?.iotId ?: ""
                val deviceAddr = fragment.deviceAddr

                val cb = presenter.view as BaseMvpFragment<*>?
                cb?.showLoadingDialog(true)

                // Each path that sends nothing calls hideLoading, so the loading dialog shown
                // above is not left open.
                val mainDevice = business.getMainDevice(mainDeviceId)
                if (mainDevice != null) {
                    val request = business.getSubDeviceDeleteSubRequest(houseId, mainDeviceId, iotId, deviceAddr, 0)
                    if (request != null) {
                        val toJson = Gson()
                        // Only request.request is serialized with Gson; the whole request object
                        // goes to ResponseHandler together with the id and address.
                        val body = RequestBody.create(
                            "application/json; charset=utf-8".toMediaTypeOrNull(),
                            toJson.toJson(request.request).toString()
                        )
                        presenter.client.deleteSubDevice(body).configuration().`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                CallbackConsumer(24, ResponseHandler(presenter, mainDeviceId, request, deviceAddr, 7)),
                                CallbackConsumer(15, ErrorMessageHandler(presenter, 0))
                            ) ?: (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                    } else {
                        (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                    }
                } else {
                    (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                }
                Unit
            }
            3 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                // Back button: leaves the screen with no checks.
                fragment.navigateBack()
                Unit
            }
            4 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                // Only the home owner or members with edit rights may change the device
                val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                if (isAdmin) {
                    val mainDevice = fragment.mainDevice
                    // enabled is compared with == 1 through a safe call, so a null mainDevice also
                    // takes the else branch and shows the disabled toast.
                    if (mainDevice?.enabled == 1) {
                        val subDevice = fragment.subDevice
                        if (subDevice != null) {
                            val nameHint = LocaleText.getText(StringKey.DEVICE_NAME)
                            // Example: a template containing [name] gets the DEVICE_NAME text in
                            // its place, and that same text becomes the dialog title.
                            val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", nameHint)
                            val editBuilder = EditDialog.DialogBuilder(fragment.hostContext)
                            editBuilder.dialog.titleText.text = nameHint
                            editBuilder.setHint(hint)
                            editBuilder.initInput()
                            val deviceName = subDevice.name
                            // Prefills the current name; a null name leaves the field empty.
                            editBuilder.setInputText(deviceName ?: "")
                            // Saving the new name happens in RenameDialogAction, which receives
                            // the hint, fragment and sub device.
                            editBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), RenameDialogAction(hint, fragment, subDevice, 2))
                            editBuilder.dialog.show()
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                Unit
            }
            5 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                if (isAdmin) {
                    val mainDevice = fragment.mainDevice
                    if (mainDevice?.enabled == 1) {
                        val subDevice = fragment.subDevice
                        if (subDevice != null) {
                            // Arguments for the style screen: main device id under MID, address
                            // under addr and the sub device's pcode under pCode.
                            val bundle = Bundle()
                            bundle.putString("MID", fragment.mainDeviceId)
                            bundle.putInt("addr", fragment.deviceAddr)
                            bundle.putInt("pCode", subDevice.pcode)
                            val styleFragment = HCS008FRFStyleFragment()
                            styleFragment.arguments = bundle
                            fragment.startFragment(styleFragment)
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                Unit
            }
            6 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                if (isAdmin) {
                    val mainDevice = fragment.mainDevice
                    if (mainDevice?.enabled == 1) {
                        // A missing sub device looks up model code 0 instead of failing; no match
                        // skips the request with no message.
                        val modelCode = GlobalModelCache.utils.findModelInExtra(fragment.subDevice?.modelCode ?: 0)
                        if (modelCode != null) {
                            val presenter = fragment.presenter as FlowMeterSettingsPresenter
                            // Both early returns run before showLoadingDialog, so no loading
                            // dialog is left open when code or the sub device is missing.
                            val code = modelCode.code ?: return Unit
                            val subDevice = fragment.subDevice
                            if (subDevice == null) return Unit
                            val subDeviceModel = subDevice.modelCode

                            val cb = presenter.view as BaseMvpFragment<*>?
                            cb?.showLoadingDialog(true)

                            val client = ServiceGenerator
                            // The returned Disposable is kept in fragment.disposable, and the
                            // response goes to ActionDispatcher with the sub device's model code.
                            fragment.disposable = client.createRalnolixService(business.mToken).productGroupDistribution(business.language, code).configuration().`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    CallbackConsumer(20, ActionDispatcher(subDeviceModel, 14, presenter)),
                                    CallbackConsumer(21, ErrorMessageHandler(presenter, 3))
                                )
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                Unit
            }
            7 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                if (isAdmin) {
                    val mainDevice = fragment.mainDevice
                    // Unlike branches 4 and 5, no sub device is required; only the gateway id and
                    // address are passed on.
                    if (mainDevice?.enabled == 1) {
                    val bundle = Bundle()
                        bundle.putString("MID", fragment.mainDeviceId)
                        bundle.putInt("addr", fragment.deviceAddr)
                    val correctionFragment = HCS008FRFCorrectionFragment()
                    correctionFragment.arguments = bundle
                    fragment.startFragment(correctionFragment)
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                Unit
            }
            8 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                // Guests get an explicit hint, while non-admins in the other edit branches are
                // ignored without a message.
                if (business.isGuest == true) {
                    // Any dialog still showing is dismissed and cleared first, so repeated taps
                    // leave a single guest hint on screen, tracked in fragment.dialog.
                    if (fragment.dialog != null && fragment.dialog!!.isShowing) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    val hintBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                    hintBuilder.setGuestHint()
                    fragment.dialog = hintBuilder.create(false)
                    fragment.dialog!!.show()
                } else {
                    val business = Business
                    val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                    if (isAdmin) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice?.enabled == 1) {
                        val bundle = Bundle()
                            bundle.putString("MID", fragment.mainDeviceId)
                            bundle.putInt("addr", fragment.deviceAddr)
                        val warningFragment = HCS008FRFWarningFragment()
                        warningFragment.arguments = bundle
                        fragment.startFragment(warningFragment)
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    }
                }
                Unit
            }
            9 -> {
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val business = Business
                val isAdmin = business.mHome?.rightCode == 1 || business.mHome?.owner == 1

                if (isAdmin) {
                    val mainDevice = fragment.mainDevice
                    if (mainDevice?.enabled == 1) {
                        val hintBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                        hintBuilder.setMessage(LocaleText.getText(StringKey.WATER_FLOW_CLEAR_HINT))
                        // Confirming goes to code 1, which sends the mode request; nothing is sent
                        // until the user confirms.
                        hintBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), SettingsActionListener(fragment, 1))
                        hintBuilder.create(false).show()
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                Unit
            }
            else -> {
                // Any code above 9 lands here: signal strength info with only an OK button, shown
                // without the admin or enabled checks.
                val view = param as View
                val defaultFlag = HCS008FRFSettingsFragment.defaultFlag
                val hintBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                hintBuilder.setMessage(LocaleText.getText(StringKey.SIGNAL_STRENGTH_HINT))
                ViewHelpers.showWithButton(StringKey.BUTTON_OK_TEXT, hintBuilder, false)
                Unit
            }
        }
    }
}
