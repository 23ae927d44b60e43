/*
 * Turns one settings-screen action on the HCS003FRF sub-device into its effect, choosing which by
 * the integer `type` fixed at construction. The caller invokes it with an optional value, which
 * only the delete-confirm branch reads. Most branches first need the home owner or right code to
 * equal 1 and the main device to be enabled. They then send a request through the fragment's
 * presenter, open a dialog or start a fragment. Network branches show loading before subscribing
 * and hand results to callback objects tied to the presenter view's lifecycle.
 */
package app.dispatch

import android.os.Bundle
import app.action.ActionDispatcher
import app.database.ResponseHandler
import app.device3.ApiErrorCallback
import app.device3.CallbackConsumer
import app.dialog.InfoDialog
import app.dialog.ModeSelectDialog
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Settings action handler for HCS003FRFSettingsFragment.
 */
class SettingsActionHandler(
    val fragment: HCS003FRFSettingsFragment,
    val type: Int
) : (Any?) -> Any? {

    /**
     * Always returns Unit; the result only satisfies the `(Any?) -> Any?` shape so instances can
     * be passed wherever such a callback is taken.
     */
    override fun invoke(value: Any?): Any? {
        when (type) {
            // If the home is null, both role values are null and the permission test fails, so
            // nothing happens and no toast is shown; the other guarded branches behave the same
            // way.
            0 -> {
                // Send notification code 6 to the sub device
                val userRole = Business.mHome?.owner
                val rightCode = Business.mHome?.rightCode
                if (userRole == 1 || rightCode == 1) {
                    val mainDevice = Business.getMainDevice(fragment.mid)
                    val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, fragment.mid)

                    // Checks are ordered gateway enabled, then both panels reporting isTakeOn,
                    // then rate and busy state, so the user sees the toast for the first failing
                    // condition.
                    if (mainDevice != null && mainDevice.enabled == 1) {
                        if (fragment.devicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) {
                            // isUpdating is set before the request is sent, so a second tap while
                            // it is pending gets the frequent-operation toast instead of a
                            // duplicate request.
                            if (Business.canOperateRssi(fragment.lastClickTime) && !fragment.isUpdating) {
                                fragment.isUpdating = true
                                val presenter = fragment.presenter
                                val mid = fragment.mid
                                val addr = fragment.deviceAddr
                                (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                                // Looked up again by mid so the device name and product key come
                                // from the current main device; if it is null, org.json's put with
                                // a null value leaves those keys out of the body.
                                val device = Business.getMainDevice(mid)
                                val json = JSONObject()
                                json.put("mid", mid)
                                json.put("addr", addr)
                                json.put("code", 6)
                                json.put("param", "")
                                json.put("deviceName", device?.deviceName)
                                json.put("productKey", device?.productKey)
                                val body = json.toString()
                                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                                // The subscription is bound to the view's auto-dispose scope, so
                                // its callbacks stop if the fragment goes away before the response
                                // arrives.
                                presenter.client.notificationSubDevice(body).configuration()
                                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                    .subscribe(
                                        CallbackConsumer(3, ApiErrorCallback(presenter, 2)),
                                        CallbackConsumer(4, ApiErrorCallback(presenter, 3))
                                    )
                            } else {
                                AppUtils.showToast(StringResolver.getText(StringKey.FREQUENTLY_OPERATE_HINT))
                            }
                        } else {
                            AppUtils.showToast(StringResolver.getText(StringKey.DEVICE_OFFLINE))
                        }
                    } else {
                        AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            1 -> {
                // Confirm delete
                val dialog = value as InfoDialog
                dialog.dismiss()
                val presenter = fragment.presenter
                // Missing home or main device values fall back to empty strings rather than
                // aborting, so a lookup with an empty mid simply finds no device below.
                val hid = Business.mHome?.hid ?: ""
                val mid = fragment.mainDevice?.mid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                val addr = fragment.deviceAddr
                (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                // Loading was shown before this check, so every path that sends no request must
                // hide it again.
                if (Business.getMainDevice(mid) != null) {
                    val request = Business.getSubDeviceDeleteSubRequest(hid, mid, iotId, addr, 0)
                    if (request != null) {
                        val json = Gson().toJson(request.request)
                        val body = RequestBody.create(
                            "application/json; charset=utf-8".toMediaTypeOrNull(),
                            json.toString()
                        )
                        // When a subscription is made, loading stays visible and the response or
                        // error callback is left to end it; otherwise control falls through to
                        // hide it.
                        val disposable = presenter.client.deleteSubDevice(body).configuration()
                            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                CallbackConsumer(1, ResponseHandler(presenter, mid, request, addr, 6)),
                                CallbackConsumer(2, ApiErrorCallback(presenter, 1))
                            )
                        if (disposable != null) {
                            return Unit
                        }
                    }
                    (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                } else {
                    (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                }
            }
            // Runs without the permission check, like the reload and signal-hint branches.
            2 -> {
                // Refresh views
                fragment.refreshView()
            }
            3 -> {
                fragment.loadDevice()
            }
            4 -> {
                // Edit name
                val userRole = Business.mHome?.owner
                val rightCode = Business.mHome?.rightCode
                if (userRole == 1 || rightCode == 1) {
                    if (fragment.mainDevice?.enabled == 1) {
                        val subDevice = fragment.subDevice
                        if (subDevice != null) {
                            val name = StringResolver.getText(StringKey.DEVICE_NAME)
                            // The "[name]" placeholder in the hint text is replaced with the
                            // device-name label, so a template "Enter [name]" becomes "Enter
                            // Device name".
                            val hint = StringResolver.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", name)

                            val builder = EditDialog.DialogBuilder(fragment.hostContext)
                            val dialog = builder.dialog
                            dialog.titleView.setText(name)
                            builder.setHint(hint)
                            builder.initEditor()
                            // Prefills the editor with the current name, or empty when the
                            // sub-device has none, so confirming unchanged keeps the old value.
                            builder.setText(subDevice.name ?: "")
                            // The rename action gets the same hint text and the sub-device, so the
                            // new name is applied to that device when the user confirms.
                            builder.setConfirmButton(
                                StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                RenameDialogAction(hint, fragment, subDevice, 0)
                            )
                            // If the sub-device is not loaded yet, no dialog opens and no message
                            // is shown.
                            dialog.show()
                        }
                    } else {
                        AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            5 -> {
                // Open style fragment
                val userRole = Business.mHome?.owner
                val rightCode = Business.mHome?.rightCode
                if (userRole == 1 || rightCode == 1) {
                    if (fragment.mainDevice?.enabled == 1) {
                        val bundle = Bundle()
                        // The style fragment receives the main-device id under "MID" and the
                        // sub-device address under "addr".
                        bundle.putString("MID", fragment.mid)
                        bundle.putInt("addr", fragment.deviceAddr)
                        val styleFragment = HCS003FRFStyleFragment()
                        styleFragment.arguments = bundle
                        fragment.startFragment(styleFragment)
                    } else {
                        AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            6 -> {
                // Choose the mode of port 1
                val userRole = Business.mHome?.owner
                val rightCode = Business.mHome?.rightCode
                if (userRole == 1 || rightCode == 1) {
                    if (fragment.mainDevice?.enabled == 1) {
                        val subDevice = fragment.subDevice
                        if (subDevice != null) {
                            val paramByPort = subDevice.getPortParamByPort(1)
                            // An empty port-1 parameter counts as "00", so "" and "00" both
                            // preselect option 0, and any other value, such as "01", preselects
                            // option 1.
                            val posMode = if (paramByPort.isEmpty()) {
                                "00"
                            } else {
                                paramByPort
                            }
                            val selected = posMode != "00"

                            // The selection result is handled by the LambdaDispatch built with
                            // this fragment and sub-device.
                            val dialog = ModeSelectDialog(fragment.hostContext, 1, if (selected) 1 else 0, LambdaDispatch(fragment, subDevice, 0))
                            dialog.show()
                        }
                    } else {
                        AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            7 -> {
                // Show signal strength hint
                val dialog = HintDialog.DialogBuilder(fragment.hostContext)
                dialog.setMessage(StringResolver.getText(StringKey.SIGNAL_STRENGTH_HINT))
                // Shown to every user, with no permission or gateway check.
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, dialog, false)
            }
            8 -> {
                // Load the product group distribution of the sub device model
                val userRole = Business.mHome?.owner
                val rightCode = Business.mHome?.rightCode
                if (userRole == 1 || rightCode == 1) {
                    if (fragment.mainDevice?.enabled == 1) {
                        // A missing sub-device gives model code 0 for the lookup; if no model
                        // matches, the branch does nothing.
                        val modelCode = fragment.subDevice?.modelCode ?: 0
                        val model = GlobalModelCache.findModelInExtra(modelCode)
                        if (model != null) {
                            val presenter = fragment.presenter
                            // These early returns happen before loading is shown, so nothing has
                            // to be hidden on these paths.
                            val productKey = model.code ?: return Unit
                            val subDevice = fragment.subDevice ?: return Unit
                            val code = subDevice.modelCode
                            (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                            val observable = ServiceGenerator.createRalnolixService(Business.mToken)
                                .productGroupDistribution(Business.language, productKey)
                                .configuration()
                            // The subscription is kept on the fragment, giving the fragment a
                            // handle to this request.
                            fragment.disposable = observable
                                .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    CallbackConsumer(5, ActionDispatcher(code, 13, presenter)),
                                    CallbackConsumer(6, ApiErrorCallback(presenter, 4))
                                )
                        }
                    } else {
                        AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            else -> {
                // Show delete hint
                val dialog = HintDialog.DialogBuilder(fragment.hostContext)
                dialog.setMessage(StringResolver.getText(StringKey.DEL_DEVICE_HINT))
                dialog.setConfirmButton(StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT), SettingsActionHandler(fragment, 1))
                dialog.build(false).show()
            }
        }
        // Every branch ends here except the delete branch when it subscribes, which returns Unit
        // early.
        return Unit
    }
}
