/*
 * Handles the confirm action of the text input dialogs on several device, account and share
 * settings screens. The constructor's kind picks the branch, and that branch decides how arg and
 * target are cast. Most branches first check that the trimmed input is not blank. They then rename
 * a sub device through the screen's presenter, change a name or remark kept by the screen and its
 * label, or send a nickname or remark update through the presenter's client. Blank input shows a
 * toast built from arg, except in the port description branches, which accept blank input and
 * clear the description. Kind 10 is not a dialog callback: it fills a CoroutineContext array slot
 * using a shared counter.
 */
package app.device.callback

import app.device3.AccountSettingsCallback
import app.device3.ClientPresenter
import app.device3.FunctionConsumer
import app.device3.AccountSettingsPresenter
import app.device3.ProfileUpdateAction
import app.device3.ShareInfoCallback
import app.device3.SubDeviceSettingsPresenter
import app.dialog.InputDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePropertyInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.swmansion.rnscreens.RequestResultHandler
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Confirm callback of the text input dialogs on the settings screens; [kind] selects
 * the screen, [arg] is the hint text or edited device and [target] the owning screen.
 */
class DialogConfirmHandler(
    private val kind: Int,
    private val arg: Any?,
    private val target: Any?
) : Function2<Any?, Any?, Unit> {

    /**
     * The caller supplies dialog and value as Any?, and every branch casts them to the types it
     * expects. A mismatch between kind and the real objects throws ClassCastException before any
     * work is done.
     */
    override fun invoke(dialog: Any?, value: Any?) {
        // Kinds are matched exactly, and any value outside 0 to 13, including a negative one,
        // falls to the else branch.
        when (kind) {
            0 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HCS0528ARFSettingsFragment) {
                    // Trimming only affects the check: "  " trims to length 0 and shows the toast,
                    // while " Lamp " passes and is sent with its spaces kept.
                    if (value.trim().length != 0) {
                        val presenter = presenter as SubDeviceSettingsPresenter
                        // The rename request needs the current home, the gateway's iotId and the
                        // sub device being edited. The !! operators throw NullPointerException if
                        // the screen has not loaded its main or sub device yet.
                        val homeId = GatewayHelper.currentHomeId(Business)
                        val mainDevice = mainDevice
                        val iotId = mainDevice!!.iotId
                        val subDevice = subDevice!!
                        presenter.renameSubDevice(homeId, iotId, value, subDevice)
                        // The dialog closes as soon as the rename is handed to the presenter,
                        // without waiting for its outcome.
                        dialog.dismiss()
                    } else {
                        // The dialog stays open after a blank entry, so the user can correct it.
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            1 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HCS0530THOSettingsFragment) {
                    if (value.trim().length != 0) {
                        val presenter = presenter as SubDeviceSettingsPresenter
                        val homeId = GatewayHelper.currentHomeId(Business)
                        val mainDevice = mainDevice
                        val iotId = mainDevice!!.iotId
                        val subDevice = subDevice!!
                        presenter.renameSubDevice(homeId, iotId, value, subDevice)
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            2 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HCS999FRFSettingsFragment) {
                    if (value.trim().length != 0) {
                        val presenter = presenter as SubDeviceSettingsPresenter
                        val homeId = GatewayHelper.currentHomeId(Business)
                        val mainDevice = mainDevice
                        val iotId = mainDevice!!.iotId
                        val subDevice = subDevice!!
                        presenter.renameSubDevice(homeId, iotId, value, subDevice)
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            3 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HCS999FRF_PSettingsFragment) {
                    if (value.trim().length != 0) {
                        val presenter = presenter as SubDeviceSettingsPresenter
                        val homeId = GatewayHelper.currentHomeId(Business)
                        val mainDevice = mainDevice
                        val iotId = mainDevice!!.iotId
                        val subDevice = subDevice!!
                        presenter.renameSubDevice(homeId, iotId, value, subDevice)
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            4 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as TiCoreControllerSettingsFragment) {
                    if (value.trim().length != 0) {
                        // Only the screen's in-memory device is renamed and nothing is sent from
                        // here. If editDevice is null, the assignment is skipped and the label
                        // shows "".
                        editDevice?.name = value
                        tvName.setText(editDevice?.name ?: "")
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            5 -> {
                val device = arg as SubDevice
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as TiCoreControllerSettingsFragment) {
                    // Blank input is stored as "", so confirming an empty field clears the port 1
                    // description instead of being rejected.
                    if (value.trim().length != 0) {
                        device.setDescByPort(value, 1)
                    } else {
                        device.setDescByPort("", 1)
                    }
                    // The label is refilled from getDescByPort(1), so it shows what the device
                    // reports after the write rather than the raw input.
                    tvDesc1.setText(device.getDescByPort(1))
                    // These description branches dismiss on every confirm, blank or not.
                    dialog.dismiss()
                }
            }
            6 -> {
                val device = arg as SubDevice
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as ControllerSettingsFragment) {
                    if (value.trim().length != 0) {
                        device.setDescByPort(value, 1)
                    } else {
                        device.setDescByPort("", 1)
                    }
                    tvDesc1.setText(device.getDescByPort(1))
                    dialog.dismiss()
                }
            }
            7 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as ControllerSettingsFragment) {
                    if (value.trim().length != 0) {
                        editDevice?.name = value
                        tvName.setText(editDevice?.name ?: "")
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            8 -> {
                val device = arg as SubDevice
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HTV113FRF_V4SettingsFragment) {
                    if (value.trim().length != 0) {
                        device.setDescByPort(value, 1)
                    } else {
                        device.setDescByPort("", 1)
                    }
                    tvDesc.setText(device.getDescByPort(1))
                    dialog.dismiss()
                }
            }
            9 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HTV113FRF_V4SettingsFragment) {
                    if (value.trim().length != 0) {
                        editedSubDevice?.name = value
                        tvName.setText(editedSubDevice?.name ?: "")
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
            10 -> {
                // Writes each folded context element into the next array slot
                val roots = arg as Array<CoroutineContext>
                // The index is read before the write and the shared IntRef is incremented after
                // it. Repeated calls therefore fill slots 0, 1, 2 in order, and the array needs
                // one slot per call.
                val index = (target as Ref.IntRef).element
                val unit = dialog as Unit
                roots[index] = value as CoroutineContext.Element
                (target as Ref.IntRef).element += 1
            }
            11 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as AccountSettingsFragment) {
                    // Unlike the other branches, this one dismisses before validating, so a blank
                    // nickname closes the dialog and only shows the toast.
                    dialog.dismiss()
                    if (value.trim().length == 0) {
                        AppUtils.showToast(arg as String)
                    } else {
                        val presenter = presenter as AccountSettingsPresenter
                        var view = presenter.view
                        if (view != null) {
                            (view as BaseMvpFragment<*>).showLoadingDialog(true)
                        }
                        // The request body is JSON of the form {"nickname": value}, sent as
                        // application/json with UTF-8.
                        val jsonObject = JSONObject()
                        jsonObject.put("nickname", value)
                        val body = GatewayHelper.jsonRequestBody(
                            jsonObject,
                            "toString(...)",
                            RequestBody.Companion,
                            "application/json; charset=utf-8".toMediaTypeOrNull()
                        )
                        // The subscription follows the fragment's lifecycle through
                        // bindAutoDispose and is also kept in disposable. The first consumer
                        // handles a successful update with the new nickname, and the second
                        // handles errors.
                        disposable = presenter.client.setUser(body).configuration()
                            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                EventConsumer(16, ProfileUpdateAction(presenter, value, 1)),
                                EventConsumer(17, AccountSettingsCallback(presenter, 7))
                            )
                    }
                }
            }
            12 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as DeviceSharePropertyInfoFragment) {
                    if (value.trim().length != 0) {
                        dialog.dismiss()
                        // Only the local share info and label change here; no request is made from
                        // this branch.
                        homeShareInfo.uremark = value
                        tvName.setText(value)
                    } else {
                        // The toast text is a localized template with "[title]" replaced by arg;
                        // for example, arg "Remark" puts "Remark" where "[title]" stood.
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.HINT_INPUT_NULL).replace("[title]", arg as String)
                        )
                    }
                }
            }
            13 -> {
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as DeviceShareSettingsFragment) {
                    if (value.trim().length != 0) {
                        dialog.dismiss()
                        val presenter = presenter as ClientPresenter
                        val shareId = homeShareInfo.shareId
                        (presenter.view as BaseMvpFragment<*>?)?.showLoading()
                        // The remark update carries both the new text and the shareId of the share
                        // being edited.
                        val jsonObject = JSONObject()
                        jsonObject.put("uremark", value)
                        jsonObject.put("shareId", shareId)
                        val body = GatewayHelper.jsonRequestBody(
                            jsonObject,
                            "toString(...)",
                            RequestBody.Companion,
                            "application/json; charset=utf-8".toMediaTypeOrNull()
                        )
                        // The first consumer receives the success result together with the new
                        // remark, and the second handles failures. The subscription is neither
                        // stored nor bound to a lifecycle here.
                        presenter.client.updateRemark(body).configuration()
                            .subscribe(
                                FunctionConsumer(24, RequestResultHandler(8, presenter, value)),
                                FunctionConsumer(25, ShareInfoCallback(presenter, 4))
                            )
                    } else {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.HINT_INPUT_NULL).replace("[title]", arg as String)
                        )
                    }
                }
            }
            else -> {
                // The else branch handles every remaining kind by renaming the HCC018FRF screen's
                // edited device locally, just like kinds 4, 7 and 9.
                val dialog = dialog as InputDialog
                val value = value as String
                with(target as HCC018FRFSettingsFragment) {
                    if (value.trim().length != 0) {
                        editedDevice?.name = value
                        tvName.setText(editedDevice?.name ?: "")
                        dialog.dismiss()
                    } else {
                        AppUtils.showToast(arg as String)
                    }
                }
            }
        }
    }
}
