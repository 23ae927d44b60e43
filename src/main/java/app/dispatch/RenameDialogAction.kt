/*
 * Handles the confirm button of a rename input dialog for many device screens, picking one branch
 * by kind. Each branch casts the two constructor arguments to the screen's fragment and the item
 * being renamed. It casts the callback's first argument to the dialog and the second to the
 * entered text, and rejects blank text with a toast while the dialog stays open. Accepted text
 * goes out either through a presenter method or through a JSON request built here and posted with
 * a client. That request's success and error are routed to callback objects, and the dialog is
 * dismissed.
 */
package app.dispatch

import app.context.AppContextHolder
import app.device3.CallbackConsumer
import app.device3.DeviceNameUpdateAction
import app.device3.AddAutoDevicePresenter
import app.device3.DeviceResultCallback
import app.device3.DispatchConsumer
import app.device3.ErrorMessageHandler
import app.device3.GatewayConnector
import app.device3.GatewaySettingsCallback
import app.device3.GatewayUpdateCallback
import app.device3.GatewayUpdateCallback2
import app.device3.GatewayUpdatePresenter
import app.device3.GatewaySettingsPresenter
import app.device3.HCS003FRFSettingsPresenter
import app.device3.FlowMeterSettingsPresenter
import app.device3.IndexedConsumer
import app.device3.DeviceSettingPresenter
import app.device3.ResultConsumer
import app.device3.SubDevicePresenter
import app.device3.SubDeviceSettingsPresenter
import app.device3.SubDeviceParamPresenter
import app.device3.FlowMeterUpdateCallback
import app.device3.DevicePresenter
import app.dialog.ActionCallback
import app.dialog.InputDialog
import app.task.DeviceRenameCallback
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.swmansion.rnscreens.RequestResultHandler
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Confirm action of a rename dialog: [kind] selects the screen, [tag] is the message shown
 * when the entered name is blank.
 */
class RenameDialogAction : Function2<Any?, Any?, Unit> {
    /**
     * Message passed to AppUtils.showToast whenever the entered text is empty or only whitespace;
     * no request is made in that case.
     */
    val tag: String
    /**
     * Its runtime type depends on kind: a SubDevice for kinds 0 to 5, the settings or add-device
     * fragment for kinds 6 to 11, and a MainDevice for kind 12 and the fallback branch.
     */
    val target: Any
    /**
     * Its runtime type depends on kind: the fragment for kinds 0 to 5, 12 and the fallback branch,
     * a MainDevice for kinds 6 to 10, and a BleAutoDeviceBean for kind 11.
     */
    val owner: Any
    /**
     * Values 0 to 12 each have their own branch; every other value, including negatives, runs the
     * fallback branch, which expects a MainDevice target and an AddWiredMainDeviceFragment owner.
     */
    val kind: Int

    /**
     * Typed constructor whose argument layout (fragment as owner, SubDevice as target) matches
     * kinds 0 to 5; the kind itself is not checked against that layout.
     */
    constructor(tag: String, owner: BaseMvpFragment<*>, target: SubDevice, kind: Int) {
        this.kind = kind
        this.tag = tag
        this.owner = owner
        this.target = target
    }

    /**
     * Untyped constructor: the caller must pair target and owner correctly with kind, because a
     * mismatch only surfaces when invoke runs and an `as` cast throws ClassCastException.
     */
    constructor(kind: Int, tag: String, target: Any, owner: Any) {
        this.kind = kind
        this.tag = tag
        this.target = target
        this.owner = owner
    }

    /**
     * obj must be the InputDialog and obj2 the entered text; any other types make the casts in the
     * chosen branch throw before anything is sent.
     */
    override fun invoke(obj: Any?, obj2: Any?) {
        when (kind) {
            0 -> {
                val subDevice = target as SubDevice
                val hCS003FRFSettingsFragment = owner as HCS003FRFSettingsFragment
                val dialog = obj as InputDialog
                val value = obj2 as String
                // The check is on the trimmed text, so for example "   " trims to "" with length 0
                // and shows the toast, while " Pump " passes and is sent untrimmed, spaces
                // included.
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // An unchanged name sends no request, but the dialog is still dismissed below.
                    if (value != subDevice.name) {
                        val presenter = hCS003FRFSettingsFragment.presenter as HCS003FRFSettingsPresenter
                        // A null home, main device or id falls back to "", and the request is
                        // still made with those empty values.
                        val hid = Business.mHome?.hid ?: ""
                        val mid = hCS003FRFSettingsFragment.mainDevice?.mid ?: ""
                        val iotId = hCS003FRFSettingsFragment.mainDevice?.iotId ?: ""
                        // The sub device is identified by its addr here, and an empty string is
                        // passed as the last argument.
                        presenter.updateSubDevice(subDevice.addr, hid, mid, iotId, value, "")
                    }
                    dialog.dismiss()
                }
            }

            1 -> {
                val sensorSettingsFragment = owner as SensorSettingsFragment
                val subDevice2 = target as SubDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    val presenter = sensorSettingsFragment.presenter as SubDevicePresenter
                    val hid = Business.mHome?.hid ?: ""
                    // Starts empty and is replaced only when both the main device and its iotId
                    // are non-null, matching the `?: ""` fallback used for hid.
                    var iotId = ""
                    val mainDevice = sensorSettingsFragment.mainDevice
                    if (mainDevice != null) {
                        val deviceIotId = mainDevice.iotId
                        if (deviceIotId != null) {
                            iotId = deviceIotId
                        }
                    }
                    // Unlike kind 0, there is no comparison with the current name, so the request
                    // is made even when the text is unchanged.
                    presenter.setSubDeviceName(hid, iotId, value, subDevice2)
                    dialog.dismiss()
                }
            }

            2 -> {
                val hCS008FRFSettingsFragment = owner as HCS008FRFSettingsFragment
                val subDevice3 = target as SubDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    val presenter = hCS008FRFSettingsFragment.presenter as FlowMeterSettingsPresenter
                    val mHome = Business.mHome
                    if (mHome != null) {
                        mHome.hid
                    }
                    val mainDevice = hCS008FRFSettingsFragment.mainDevice
                    if (mainDevice != null) {
                        mainDevice.iotId
                    }
                    // The loading indicator is shown only if the presenter still has a view at
                    // this point.
                    val view = presenter.view
                    if (view != null) {
                        (view as BaseMvpFragment<*>).showLoading(true)
                    }
                    // The body identifies the sub device by its own sid and mid, taken from the
                    // SubDevice rather than the fragment's main device.
                    val json = JSONObject()
                    json.put("sid", subDevice3.sid)
                    json.put("mid", subDevice3.mid)
                    json.put("name", value)
                    val body = GatewayHelper.jsonRequestBody(json, "toString(...)", RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull())
                    // The request is sent through the presenter's client, so it shares that
                    // client's configuration with the presenter's other calls.
                    val observable = presenter.client.setSubDevice(body).configuration()
                    // The stream is converted with the view's bindAutoDispose() before
                    // subscribing, which ties the subscription to that fragment.
                    val proxy = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    // On success the FlowMeterUpdateCallback receives the presenter, the sub
                    // device and the new name; errors go to ErrorMessageHandler, and each is
                    // wrapped in a CallbackConsumer with its own index.
                    val renamedAction = FlowMeterUpdateCallback(presenter, subDevice3, value, 0)
                    val onSuccess = CallbackConsumer(16, renamedAction)
                    val errorHandler = ErrorMessageHandler(presenter, 1)
                    // The returned subscription is not stored here, whereas kinds 7, 8 and 10 keep
                    // it in the fragment's disposable field.
                    proxy.subscribe(onSuccess, CallbackConsumer(17, errorHandler))
                    // The dialog closes immediately after subscribing, without waiting for the
                    // server's answer.
                    dialog.dismiss()
                }
            }

            3 -> {
                val telroVexSettingsFragment = owner as TELROVEXSettingsFragment
                val subDevice4 = target as SubDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // Same id fallback as kind 1, but the rename goes through
                    // SubDeviceSettingsPresenter.renameSubDevice and is likewise sent even if the
                    // name is unchanged.
                    val presenter = telroVexSettingsFragment.presenter as SubDeviceSettingsPresenter
                    val hid = Business.mHome?.hid ?: ""
                    var iotId = ""
                    val mainDevice = telroVexSettingsFragment.mainDevice
                    if (mainDevice != null) {
                        val deviceIotId = mainDevice.iotId
                        if (deviceIotId != null) {
                            iotId = deviceIotId
                        }
                    }
                    presenter.renameSubDevice(hid, iotId, value, subDevice4)
                    dialog.dismiss()
                }
            }

            4 -> {
                val secondSensorSettingsFragment = owner as SecondSensorSettingsFragment
                val subDevice5 = target as SubDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // Follows the same steps as kind 1: the home hid and main-device iotId default
                    // to "" and setSubDeviceName receives the sub device itself.
                    val setDevNamePresenter = secondSensorSettingsFragment.presenter as SubDevicePresenter
                    val mHome = Business.mHome
                    var mainIotId = ""
                    val hid = mHome?.hid ?: ""
                    val mainDevice = secondSensorSettingsFragment.mainDevice
                    if (mainDevice != null) {
                        val iotId = mainDevice.iotId
                        if (iotId != null) {
                            mainIotId = iotId
                        }
                    }
                    setDevNamePresenter.setSubDeviceName(hid, mainIotId, value, subDevice5)
                    dialog.dismiss()
                }
            }

            5 -> {
                val hCS666FRFXSettingsFragment = owner as HCS666FRF_XSettingsFragment
                val subDevice6 = target as SubDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                    // Returning early has the same effect as the else blocks of the other
                    // branches: nothing is sent and the dialog stays open.
                    return
                }
                // As in kind 3, the name goes to SubDeviceSettingsPresenter.renameSubDevice with
                // "" for any missing hid or iotId.
                val subDevicePresenter5 = hCS666FRFXSettingsFragment.presenter as SubDeviceSettingsPresenter
                val mHome2 = Business.mHome
                var mainIotId = ""
                val hid2 = mHome2?.hid ?: ""
                val mainDevice2 = hCS666FRFXSettingsFragment.mainDevice
                if (mainDevice2 != null) {
                    val iotId2 = mainDevice2.iotId
                    if (iotId2 != null) {
                        mainIotId = iotId2
                    }
                }
                subDevicePresenter5.renameSubDevice(hid2, mainIotId, value, subDevice6)
                dialog.dismiss()
            }

            6 -> {
                // From kind 6 through 11 the roles are swapped: target holds the fragment and
                // owner holds the device being renamed.
                val hIS019WRF_V3SettingsFragment = target as HIS019WRF_V3SettingsFragment
                val mainDevice3 = owner as MainDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // Whatever renameDevice returns is stored in the fragment's disposable field,
                    // replacing the previous reference there.
                    hIS019WRF_V3SettingsFragment.disposable =
                        (hIS019WRF_V3SettingsFragment.presenter as DeviceSettingPresenter)
                            .renameDevice(mainDevice3.mid, mainDevice3.iotId, value)
                    dialog.dismiss()
                }
            }

            7 -> {
                val hWG004WRFSettingsFragment = target as HWG004WRFSettingsFragment
                val mainDevice4 = owner as MainDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // Kinds 7, 8 and 10 build the same body by hand and differ only in presenter
                    // type and in the callback objects used for the result.
                    val presenter = hWG004WRFSettingsFragment.presenter as GatewayUpdatePresenter
                    val mid = mainDevice4.mid
                    mainDevice4.iotId
                    val view = presenter.view
                    if (view != null) {
                        (view as BaseMvpFragment<*>).showLoading(true)
                    }
                    // For a main device the body carries only mid and name; no sid is involved.
                    val json = JSONObject()
                    json.put("mid", mid)
                    json.put("name", value)
                    val body = GatewayHelper.jsonRequestBody(json, "toString(...)", RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull())
                    val observable = presenter.client.setDevice(body).configuration()
                    val proxy = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    // On success DeviceResultCallback receives the presenter, mid and new name;
                    // errors go to GatewayUpdateCallback2, and both are wrapped in ResultConsumer
                    // objects with distinct indices.
                    val renamedAction = DeviceResultCallback(presenter, mid, value, 0)
                    val onSuccess = ResultConsumer(26, renamedAction)
                    val errorHandler = GatewayUpdateCallback2(presenter, 3)
                    // The subscription is kept in the fragment's disposable field, overwriting any
                    // earlier one.
                    hWG004WRFSettingsFragment.disposable = proxy.subscribe(onSuccess, ResultConsumer(27, errorHandler))
                    dialog.dismiss()
                }
            }

            8 -> {
                val gatewaySettingsFragment = target as GatewaySettingsFragment
                val mainDevice5 = owner as MainDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                    return
                }
                val gatewaySettingsPresenter = gatewaySettingsFragment.presenter as GatewaySettingsPresenter
                val mid = mainDevice5.mid
                mainDevice5.iotId
                val view = gatewaySettingsPresenter.view
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                val json = JSONObject()
                json.put("mid", mid)
                json.put("name", value)
                val body = GatewayHelper.jsonRequestBody(json, "toString(...)", RequestBody.Companion,
                    "application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = gatewaySettingsPresenter.client.setDevice(body).configuration()
                val proxy = observable.`as`((gatewaySettingsPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                // Success is handled by GatewayUpdateCallback with the mid and new name; errors by
                // GatewaySettingsCallback. Both are wrapped in ResultConsumer objects.
                val renamedAction = GatewayUpdateCallback(gatewaySettingsPresenter, mid, value, 0)
                val onSuccess = ResultConsumer(13, renamedAction)
                val errorHandler = GatewaySettingsCallback(gatewaySettingsPresenter, 7)
                gatewaySettingsFragment.disposable = proxy.subscribe(onSuccess, ResultConsumer(14, errorHandler))
                dialog.dismiss()
            }

            9 -> {
                val hWS019WRFV2SettingsFragment = target as HWS019WRF_V2SettingsFragment
                val mainDevice6 = owner as MainDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // Same as kind 6: the presenter's renameDevice gets mid, iotId and the new
                    // name, and its result replaces the fragment's disposable.
                    hWS019WRFV2SettingsFragment.disposable =
                        (hWS019WRFV2SettingsFragment.presenter as DeviceSettingPresenter)
                            .renameDevice(mainDevice6.mid, mainDevice6.iotId, value)
                    dialog.dismiss()
                }
            }

            10 -> {
                val hWS388WRFV7SettingsFragment = target as HWS388WRF_V7SettingsFragment
                val mainDevice7 = owner as MainDevice
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                    return
                }
                val subDevicePresenter9 = hWS388WRFV7SettingsFragment.presenter as SubDeviceParamPresenter
                val mid2 = mainDevice7.mid
                mainDevice7.iotId
                val view = subDevicePresenter9.view
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                val json = JSONObject()
                json.put("mid", mid2)
                json.put("name", value)
                val body = GatewayHelper.jsonRequestBody(json, "toString(...)", RequestBody.Companion,
                    "application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = subDevicePresenter9.client.setDevice(body).configuration()
                val proxy = observable.`as`((subDevicePresenter9.view!! as BaseMvpFragment<*>).bindAutoDispose())
                // Here success is wrapped in a DispatchConsumer while the error handler is wrapped
                // in a ResultConsumer, so the two paths use different wrapper types.
                val updateAction = DeviceNameUpdateAction(subDevicePresenter9, mid2, value, 1)
                val onSuccess = DispatchConsumer(10, updateAction)
                val errorHandler = ActionCallback(subDevicePresenter9, 7)
                hWS388WRFV7SettingsFragment.disposable = proxy.subscribe(onSuccess, ResultConsumer(29, errorHandler))
                dialog.dismiss()
            }

            11 -> {
                // Renames a BLE auto-add device bean through its presenter, with no comparison
                // against a current name.
                val addAutoMainFragment = target as AddAutoMainFragment
                val bleAutoDeviceBean = owner as BleAutoDeviceBean
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    (addAutoMainFragment.presenter as AddAutoDevicePresenter).renameDevice(bleAutoDeviceBean, value)
                    dialog.dismiss()
                }
            }

            12 -> {
                val mainDevice8 = target as MainDevice
                val addMainDeviceApFragment = owner as AddMainDeviceApFragment
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // This branch dismisses the dialog before deciding whether to send anything,
                    // unlike the others, which dismiss at the end.
                    dialog.dismiss()
                    // A changed name triggers the request below; an unchanged one skips straight
                    // to postDelayedMid.
                    if (value != mainDevice8.name) {
                        val gatewayConnector = addMainDeviceApFragment.presenter as GatewayConnector
                        val mid3 = mainDevice8.mid
                        mainDevice8.iotId
                        // A new service client is created from Business.mToken rather than taken
                        // from the presenter, so this request uses whatever token is current at
                        // confirm time.
                        val client = ServiceGenerator.createRalnolixService(Business.mToken)
                        val contextHolder = AppContextHolder(0)
                        val view = gatewayConnector.view
                        if (view != null) {
                            (view as BaseMvpFragment<*>).showLoading(true)
                        }
                        val json = JSONObject()
                        json.put("mid", mid3)
                        json.put("name", value)
                        val type = "application/json; charset=utf-8".toMediaTypeOrNull()
                        val content = json.toString()
                        // The body is built directly with RequestBody.create from the media type
                        // and the JSON string, giving the same mid and name body as kinds 7 to 10.
                        val observable = client.setDevice(RequestBody.create(type, content)).configuration()
                        val proxy = observable.`as`((gatewayConnector.view!! as BaseMvpFragment<*>).bindAutoDispose())
                        // The success callback receives the connector, mid, new name and a fresh
                        // AppContextHolder, and is wrapped in an IndexedConsumer.
                        val renameCallback = DeviceRenameCallback(gatewayConnector, mid3, value, contextHolder, 7)
                        val onSuccess = IndexedConsumer(20, renameCallback)
                        // Errors are handled by RequestResultHandler, which is given the connector
                        // and mid.
                        val onError = RequestResultHandler(3, gatewayConnector, mid3)
                        proxy.subscribe(onSuccess, IndexedConsumer(21, onError))
                    } else {
                        // For an unchanged name the fragment continues with postDelayedMid using
                        // the device's mid and an empty string, and no request is made.
                        addMainDeviceApFragment.postDelayedMid(mainDevice8.mid, "")
                    }
                }
            }

            else -> {
                // Reached for any kind outside 0 to 12, so an unexpected kind ends up casting
                // target to MainDevice and owner to AddWiredMainDeviceFragment.
                val mainDevice9 = target as MainDevice
                val addWiredMainDeviceFragment = owner as AddWiredMainDeviceFragment
                val dialog = obj as InputDialog
                val value = obj2 as String
                if (value.trim().length == 0) {
                    AppUtils.showToast(tag)
                } else {
                    // A changed name goes to DevicePresenter.setDeviceName; an unchanged one calls
                    // checkMainDeviceDelayed with the mid and "". The dialog is dismissed in both
                    // cases.
                    if (value != mainDevice9.name) {
                        (addWiredMainDeviceFragment.presenter as DevicePresenter)
                            .setDeviceName(mainDevice9.mid, mainDevice9.iotId, value)
                    } else {
                        addWiredMainDeviceFragment.checkMainDeviceDelayed(mainDevice9.mid, "")
                    }
                    dialog.dismiss()
                }
            }
        }
    }
}
