/*
 * Implements a React Native native module that lets the JavaScript device page hosted by
 * RnActivity drive native features. Most methods first resolve a device from Business by mid, and
 * by addr for a sub device. They then do one of three things: post an EventMsg on EventBus to the
 * BLE service, call the HTTP service, or start a native screen with a Bundle. Mutable state lives
 * on the host activity (bleUtils, wifiUtils, deviceCallback, dialog, loadingView, mainDeviceId,
 * subDeviceIndex), so calls here can affect each other through those fields. Network paths call
 * showLoading first and dismissLoading in their result handlers. Results go back to JavaScript
 * through a Callback or an emitted device event.
 */
package com.lorrotor.ralnolix.rn.modules

import org.greenrobot.eventbus.EventBus
import app.dialog.SubDeviceDialog
import app.anim.PermissionChecker
import app.device.DialogRequestHelper
import app.dispatch4.TaggedDispatcher
import app.database.DeviceFlowLambda
import app.home.HomeTouchUtils
import com.lorrotor.ralnolix.rn.modules.ControlCommandCallback
import mvp.LoadingTask
import app.splash.RnPermissionAction
import app.util2.ActionDispatcher
import app.util2.AppUtils
import app.util2.BleConnectController
import app.util2.BleDialogAction
import app.util2.ConsumerAdapter
import app.util2.DeviceUpgradeHelper
import app.util2.LocaleText
import app.util2.LocationUpdater
import util.Logger
import app.device2.ProductModels
import app.util2.StringKey
import app.gateway.ViewHelpers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.RnUrlData
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.CommonWebActivity
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.utils.BleConnectingUtils
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

import io.reactivex.disposables.Disposable

import java.text.NumberFormat

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * React Native module bound to one RnActivity; most methods read or write that activity's fields,
 * so the module is only meaningful while that activity is alive.
 */
class OperateModule(private val reactContext: ReactApplicationContext, val activity: RnActivity) : ReactContextBaseJavaModule(reactContext) {

    val TAG = "OperateModule"

    @ReactMethod
    fun closeReactRootView() {
        Logger.logError(this.TAG, "closeReactRootView")
        // Finishing the host activity closes the React root view together with its screen.
        this.activity.finish()
    }

    @ReactMethod
    fun connectWifiCheck(mid: Int, addr: Int, port: Int, code: String, mode: Int, callback: Callback) {
        // Looks up a sub device at addr first and falls back to the gateway itself, so addr values
        // that match no sub device address the main device.
        val midText: String = mid.toString()
        val subDevice: SubDevice? = Business.getSubDevice(midText, addr)
        val did: String?
        if (subDevice == null) {
            val mainDevice: MainDevice? = Business.getMainDevice(midText)
            if (mainDevice == null) {
                val result: WritableNativeMap = WritableNativeMap()
                // Code 99 with a localized message is the only result sent back directly. All
                // other results come through ControlCommandCallback.
                result.putInt("code", 99)
                result.putString("msg", LocaleText.getText(StringKey.ADD_DEVICE_ERR_UNKNOWN))
                callback.invoke(result)
                return
            }
            did = mainDevice.did
        } else {
            subDevice.addr
            did = subDevice.did
        }
        // data3 is false here, so unlike executeControlCode no event payload is attached; mode
        // travels in data5 and the reply is handled by ControlCommandCallback.
        val msg: EventMsg = GatewayHelper.createEventMsg("BleService")
        msg.action = Action.BLE_EVENT_SEND_CONTROL_RN
        msg.data1 = did
        msg.data2 = code
        msg.data3 = false
        msg.data5 = mode
        msg.listener = ControlCommandCallback(callback, this)
        EventBus.getDefault().post(msg)
    }

    @ReactMethod
    fun deleteBleDevice(did: Double) {
        Logger.logDebug(TAG, "deleteBleDevice did=" + did)
        // Formats the id without grouping or fraction digits, so a JavaScript number such as
        // 12345678.0 becomes "12345678" rather than "1.2345678E7" or "12,345,678".
        val numberInstance: NumberFormat = NumberFormat.getInstance()
        numberInstance.isGroupingUsed = false
        numberInstance.maximumFractionDigits = 0
        // Sets bleUtils.scanPending before the delete request is posted.
        this.activity.bleUtils.scanPending = true
        val msg: EventMsg = GatewayHelper.createEventMsg("BleService")
        msg.action = Action.BLE_EVENT_DELETE_DEVICE
        msg.data1 = numberInstance.format(did)
        EventBus.getDefault().post(msg)
    }

    @ReactMethod
    fun dismissFullScreenLoading() {
        Logger.logError(this.TAG, "dismissFullScreenLoading")
        // Hides the load screen immediately, then makes the device-specific decisions on the UI
        // thread.
        HomeTouchUtils.hideLoadScreen()
        this.activity.runOnUiThread {
            val mainDevice: MainDevice? = Business.getMainDevice(activity.mainDeviceId)
            // Devices not matched by ProductModels take the upgrade-request path and skip the BLE
            // connect, unless the gateway exists with modelCode 0. In that case they fall through
            // to connect without any firmware check.
            if ((mainDevice == null || mainDevice.modelCode != 0) &&
                !ProductModels.matchesModelOrCode(mainDevice?.pcode, mainDevice?.modelCode)
            ) {
                // A non-null deviceCallback means an upgrade helper was already created, so the
                // request is not repeated.
                if (activity.deviceCallback == null) {
                    activity.runOnUiThread { dismissFullScreenLoadingForDevice(mainDevice) }
                }
                return@runOnUiThread
            }
            // Matched models, and gateways with modelCode 0, connect over BLE; only matched models
            // then go on to the firmware check.
            activity.bleUtils.connect()
            if (ProductModels.matchesModelOrCode(mainDevice?.pcode, mainDevice?.modelCode) && activity.deviceCallback == null) {
                activity.runOnUiThread { onFirmwareCheck(mainDevice) }
            }
        }
    }

    private fun onFirmwareCheck(mainDevice: MainDevice?) {
        val mainDevicePanel: DevicePanel? = Business.getMainDevicePanel(Business.deviceList, activity.mainDeviceId)
        // The firmware check runs only when the gateway's panel reports isTakeOn; otherwise
        // nothing happens and deviceCallback stays null.
        if (mainDevicePanel != null && mainDevicePanel.isTakeOn) {
            // Storing the helper on the activity before the check makes later
            // dismissFullScreenLoading calls skip it for as long as the field stays set.
            activity.deviceCallback = DeviceUpgradeHelper()
            val deviceCallback: DeviceUpgradeHelper = activity.deviceCallback!!
            deviceCallback.checkFirmware(activity.mainDeviceId, activity) { choice: Int ->
                onUpdateFirmwareChoice(mainDevice, choice)
            }
        }
    }

    private fun onUpdateFirmwareChoice(mainDevice: MainDevice?, choice: Int) {
        // Choice 1 opens the BLE controller firmware screen for the current gateway and sub device
        // index.
        if (choice == 1) {
            val bundle: Bundle = Bundle()
            bundle.putString("MID", activity.mainDeviceId)
            bundle.putInt("addr", activity.subDeviceIndex)
            activity.startActivity(QMUIFragmentActivity.intentOf(activity, DeviceActivity::class.java, BleControllerFirmwareFragment::class.java, bundle))
        } else if (activity.subDeviceIndex == 0 || mainDevice == null || mainDevice.modelCode != 0) {
            AppUtils.showSuccessToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC))
        }
    }

    private fun dismissFullScreenLoadingForDevice(mainDevice: MainDevice?) {
        val mainDevicePanel: DevicePanel? = Business.getMainDevicePanel(Business.deviceList, activity.mainDeviceId)
        // Same panel isTakeOn gate as onFirmwareCheck, but uses requestUpgrade with the sub device
        // index, and the toast rule in its completion matches onUpdateFirmwareChoice's fallback
        // branch.
        if (mainDevicePanel != null && mainDevicePanel.isTakeOn) {
            activity.deviceCallback = DeviceUpgradeHelper()
            val deviceCallback: DeviceUpgradeHelper = activity.deviceCallback!!
            deviceCallback.requestUpgrade(activity.mainDeviceId, activity.subDeviceIndex, activity) {
                if (activity.subDeviceIndex == 0 || mainDevice == null || mainDevice.modelCode != 0) {
                    AppUtils.showSuccessToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC))
                }
            }
        }
    }

    @ReactMethod
    fun dismissLoading() {
        Logger.logError(this.TAG, "hideLoading")
        // Posts a LoadingTask to the UI thread because the React method may run on a background
        // thread.
        this.activity.runOnUiThread(LoadingTask(this.activity, 0))
    }

    @ReactMethod
    fun executeControlCode(mid: Int, addr: Int, port: Int, code: String, withEvent: Boolean, eventParams: ReadableMap, callback: Callback) {
        // Codes of two characters or fewer are refused at once; for example "A1" makes the
        // callback receive false and nothing is posted.
        if (code.length <= 2) {
            callback.invoke(false)
            return
        }
        val midText: String = mid.toString()
        // Stays 0 when the target is the gateway itself; it is set to the sub device's addr only
        // when a sub device matches.
        val subAddr: Ref.IntRef = Ref.IntRef()
        val subDevice: SubDevice? = Business.getSubDevice(midText, addr)
        val did: String?
        if (subDevice == null) {
            val mainDevice: MainDevice? = Business.getMainDevice(midText)
            if (mainDevice == null) {
                callback.invoke(false)
                return
            }
            did = mainDevice.did
        } else {
            subAddr.element = subDevice.addr
            did = subDevice.did
        }
        // The loading overlay is shown only after the device is resolved, so rejected calls never
        // show it.
        showLoading()
        val msg: EventMsg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_SEND_CONTROL_RN
        msg.data1 = did
        msg.data2 = code
        msg.data3 = withEvent
        // An event bean is attached only when withEvent is true; eventParams must then supply
        // code, addr and port, and a null param is treated as an empty string.
        if (withEvent) {
            val eventCode: Int = eventParams.getInt("code")
            val eventAddr: Int = eventParams.getInt("addr")
            val param: String? = eventParams.getString("param")
            val paramText: String = param ?: ""
            val eventPort: Int = eventParams.getInt("port")
            // "[uid]" is replaced by the hex length of the user id followed by the id itself
            val eventParam: String = paramText.replace("[uid]",
                String.format("%02x", Business.UID.length) + Business.UID)
            // A null did is passed to the event bean as an empty string; addr is sent as text
            // while eventAddr stays numeric.
            msg.data4 = BleDeviceEventBean(0, GatewayHelper.currentHomeId(Business), midText, did ?: "", addr.toString(), eventAddr, eventCode, "", eventPort, eventParam)
        }
        // The callback receives the mid, the resolved sub address holder and the port, so the
        // reply can be tied back to the device that was addressed.
        msg.listener = ControlCodeCallback(this, callback, midText, subAddr, port)
        EventBus.getDefault().post(msg)
    }

    @ReactMethod
    fun getCurrentSsid() {
        // The flag is set before the permission request so the Wi-Fi helper knows to check the
        // network once permissions resolve.
        this.activity.wifiUtils.needsWifiCheck = true
        this.activity.wifiUtils.requestPermissions()
    }

    override fun getName(): String {
        // React Native exposes the module to JavaScript under this name.
        return "OperateModule"
    }

    @ReactMethod
    fun log(name: String, msg: String) {
        Logger.logError(name, msg)
    }

    @ReactMethod
    fun openAddChildDeviceView(mid: Double, iotId: String) {
        Logger.logError(this.TAG, "openAddChildDeviceView")
        // JavaScript numbers arrive as Double; toLong drops the fraction, so 10023.0 becomes
        // "10023".
        val midText: String = mid.toLong().toString()
        val bundle: Bundle = Bundle()
        bundle.putString("MID", midText)
        bundle.putString("iot_id", iotId)
        // Opens the screen for choosing a real child device under this gateway, passing its mid
        // and iot_id.
        this.activity.startActivity(QMUIFragmentActivity.intentOf(this.reactContext, SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, bundle))
    }

    @ReactMethod
    fun openChildDeviceManageDialog(mid: Double, iotId: String) {
        this.activity.runOnUiThread {
            val midText: String = mid.toLong().toString()
            val mainDevice: MainDevice? = Business.getMainDevice(midText)
            val mainDevicePanel: DevicePanel? = Business.getMainDevicePanel(Business.deviceList, midText)
            @Suppress("UNCHECKED_CAST")
            val subDevices: ArrayList<SubDevice> = (mainDevice?.subDevices?.clone() as? ArrayList<SubDevice>) ?: ArrayList()
            // The size check keeps removeAt from failing on an empty copy.
            if (subDevices.size >= 1) {
                subDevices.removeAt(0)
            }
            val dialog = activity.dialog
            // Only one dialog is held on the activity; any open one is dismissed and cleared
            // before a new one is built.
            if (dialog != null && dialog.isShowing) {
                activity.dialog?.dismiss()
                activity.dialog = null
            }
            val contentView = SubDeviceDialog(activity.hostContext)
            contentView.activity = activity
            val builder = TaggedDispatcher(contentView, 12)
            contentView.mid = midText
            // The sheet's add entry (TaggedDispatcher 13) reads the gateway and its panel by mid.
            val listener = TaggedDispatcher(contentView, 13)
            contentView.hostCallback = listener
            // The built dialog is stored on activity.dialog before it is filled and shown, so the
            // next call can find and dismiss it.
            val builtDialog = builder.refreshSubDevices()
            activity.dialog = builtDialog
            builtDialog.refreshSubDeviceList()
            activity.dialog?.show()
        }
    }

    @ReactMethod
    fun openDeviceDisplaceView(mid: Double, addr: Int, did: Double) {
        Logger.logError(this.TAG, "openDeviceDisplaceView")
        val midText: String = mid.toLong().toString()
        val mainDevice: MainDevice? = Business.getMainDevice(midText)
        // Continues only when the user owns the current home or, failing that, has rightCode 1;
        // with no current home the call returns silently.
        if (Business.mHome?.owner != 1) {
            val mHome = Business.mHome ?: return
            if (mHome.rightCode != 1) {
                return
            }
        }
        // Sub devices take the product group path instead of the displacement screen.
        if (addr != 0) {
            val subDevice: SubDevice? = Business.getSubDevice(midText, addr)
            // A missing sub device looks up model code 0.
            val model = ProductModels.findByModelCode(subDevice?.modelCode ?: 0)
            if (model != null) {
                val code: String? = model.code
                // Nothing happens when the model has no group code or the sub device is missing.
                if (code != null && subDevice != null) {
                    productGroupDistribution(code, subDevice.modelCode, midText, addr)
                    return
                }
            }
            return
        }
        // Only the gateway (addr 0) reaches the displacement screen; a missing iot_id is sent as
        // an empty string.
        val bundle: Bundle = Bundle()
        bundle.putString("MID", midText)
        bundle.putString("iot_id", mainDevice?.iotId ?: "")
        this.activity.startActivity(QMUIFragmentActivity.intentOf(this.reactContext, SmartConfigActivity::class.java, DisplacementDeviceFragment::class.java, bundle))
    }

    @ReactMethod
    fun openDeviceRecord(mid: Double, addr: Int, dataJson: String) {
        // Logs the whole JSON payload together with the ids.
        Logger.logError(this.TAG, "MID:" + mid + ", addr:" + addr + ", dataJson:" + dataJson)
        val midText: String = mid.toLong().toString()
        val type = object : TypeToken<ArrayList<RnUrlData>>() {}.type
        val list: ArrayList<RnUrlData>? = Gson().fromJson(dataJson, type)
        val urlList: ArrayList<UrlData> = ArrayList()
        // dataJson must decode to a non-null array of RnUrlData; each entry becomes a UrlData with
        // its mid turned into text.
        for (rnUrlData in list!!) {
            urlList.add(UrlData(rnUrlData.dname, rnUrlData.mid.toString(), rnUrlData.addr, rnUrlData.port))
        }
        val bundle: Bundle = Bundle()
        bundle.putString("MID", midText)
        bundle.putInt("addr", addr)
        bundle.putParcelableArrayList("data", urlList)
        // A plain Intent is used here, with the Bundle nested under the extra "data" rather than
        // passed as the intent's own extras.
        val intent: Intent = Intent(this.reactContext, ChartWebActivity::class.java)
        intent.putExtra("data", bundle)
        this.activity.startActivity(intent)
    }

    @ReactMethod
    fun openDeviceView(mid: Double, addr: Int, port: Int) {
        Logger.logError(this.TAG, "openDeviceView")
        val midText: String = mid.toLong().toString()
        // Gateways open by mid and modelCode; nothing opens when there is no current activity or
        // the gateway is unknown.
        if (addr == 0) {
            val mainDevice: MainDevice? = Business.getMainDevice(midText)
            val bundle: Bundle = Bundle()
            bundle.putString("MID", midText)
            val currentActivity: Activity? = this.reactContext.currentActivity
            if (currentActivity != null && mainDevice != null) {
                AppUtils.openDeviceByMid(currentActivity, midText, mainDevice.modelCode, bundle)
                return
            }
            return
        }
        val subDevice: SubDevice? = Business.getSubDevice(midText, addr)
        // Builds the id from mid, addr and, if non-zero, port; mid 12, addr 3 gives "12_3", and
        // port 2 gives "12_3_2".
        val id: String = if (port == 0) {
            midText + "_" + addr
        } else {
            midText + "_" + addr + "_" + port
        }
        val bundle: Bundle = Bundle()
        bundle.putString("id", id)
        if (subDevice != null) {
            // pCode is added only for known sub devices, and the screen opens only when both a sub
            // device and a current activity exist.
            bundle.putInt("pCode", subDevice.pcode)
        }
        val currentActivity: Activity? = this.reactContext.currentActivity
        if (currentActivity != null && subDevice != null) {
            AppUtils.openDeviceByModel(currentActivity, subDevice.pcode, subDevice.modelCode, bundle)
        }
    }

    @ReactMethod
    fun openEventRecord(mid: Double, addr: Int, port: Int, sid: Double, eventCode: Int) {
        val bundle: Bundle = Bundle()
        bundle.putString("MID", mid.toLong().toString())
        bundle.putInt("addr", addr)
        bundle.putInt("port", port)
        // The sid is truncated like mid, so 1.0E10 becomes "10000000000".
        bundle.putString("SID", sid.toLong().toString())
        bundle.putInt("eventCode", eventCode)
        this.activity.startActivity(QMUIFragmentActivity.intentOf(this.reactContext, DeviceActivity::class.java, DeviceEventFragment::class.java, bundle))
    }

    @ReactMethod
    fun openHomeLocation(did: Double) {
        val latitude: Double
        val longitude: Double
        // Coordinates are used only when both are set; for example, a stored lat of 31230416
        // becomes 31.230416. Otherwise the map opens at 0, 0.
        if (Business.mSettingHome?.lat != null && Business.mSettingHome?.lon != null) {
            // coordinates are stored as micro-degrees
            latitude = (Business.mSettingHome?.lat ?: 0) / 1E06
            longitude = (Business.mSettingHome?.lon ?: 0) / 1E06
        } else {
            latitude = 0.0
            longitude = 0.0
        }
        val bundle = Bundle().also {
            it.putDouble("latitude", latitude)
            it.putDouble("longitude", longitude)
            // from_rn marks the map screen as opened from this module.
            it.putBoolean("from_rn", true)
        }
        activity.startActivity(QMUIFragmentActivity.intentOf(reactContext, FragmentActivity::class.java, GoogleMapFragment::class.java, bundle))
    }

    @ReactMethod
    fun openPlanCalendar(mid: Double, addr: Int, port: Int, gid: Double) {
        val bundle = Bundle().also {
            it.putString("MID", mid.toLong().toString())
            it.putInt("addr", addr)
            it.putInt("port", port)
        }
        // The calendar starts only when the current activity is a RalnoLixBaseActivity; any other
        // activity, or none, means nothing opens.
        val intent: Intent = QMUIFragmentActivity.intentOf(reactContext, DeviceActivity::class.java, Plan801CalendarFragment::class.java, bundle)
        (reactContext.currentActivity as? RalnoLixBaseActivity)?.startActivity(intent)
    }

    @ReactMethod
    fun openPrefsWIFI() {
        // updating is set before leaving for the system Wi-Fi settings, and NEW_TASK lets the
        // settings screen start in its own task.
        this.activity.wifiUtils.updating = true
        this.activity.startActivity(Intent("android.settings.WIFI_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @ReactMethod
    fun openWebPage(isApp: Boolean, titleKey: String, path: String) {
        // In-app pages take a relative path and a title key for CommonWebActivity; other paths are
        // parsed as a URI and handed to whichever app handles ACTION_VIEW.
        if (isApp) {
            Logger.logInfo(TAG, "openWebPage==$titleKey$path$isApp")
            val intent = Intent(reactContext.currentActivity, CommonWebActivity::class.java)
            intent.putExtra("relativePath", path)
            intent.putExtra("titleKey", titleKey)
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(path))
                .setAction("android.intent.action.VIEW")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    @ReactMethod
    fun requestPerm(permType: Int, callback: Callback) {
        GatewayHelper.logErrorWithNumber("requestPerm permType:", permType, Logger, TAG)
        // The callback reaches JavaScript only with true; a denied or pending permission never
        // calls back from here.
        val permCallback: (Boolean) -> Unit = { granted ->
            if (granted) {
                Logger.logError(TAG, "requestPerm callback true")
                callback.invoke(true)
            }
        }
        // The callback is stored on activity.loadingView so it can be invoked through that field
        // once the permissions are confirmed.
        activity.loadingView = permCallback
        // permType 1 checks camera permissions and 0 checks read-storage permissions; any other
        // value only stores the callback.
        if (permType != 0) {
            if (permType == 1) {
                for (permission in activity.CAMERA_PERMISSIONS) {
                    // The first missing permission shows a non-cancelable hint whose settings
                    // button runs RnPermissionAction, and the method returns without calling back.
                    if (PermissionChecker.check(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        activity.runOnUiThread {
                            val builder = HintDialog.DialogBuilder(activity)
                            builder.dialog.setCancelable(false)
                            builder.setContent(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
                            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                                RnPermissionAction(activity, 2)
                            )
                            builder.create(false).show()
                        }
                        return
                    }
                }
                // Every camera permission is granted, so the stored callback reports true at once.
                activity.loadingView?.invoke(true)
            }
        } else {
            // On Android 11 (API 30) and above the storage check is skipped and true is reported
            // straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permCallback.invoke(true)
                return
            }
            val hostContext = activity.hostContext
            for (permission in activity.READ_STORAGE_PERMISSIONS) {
                if (PermissionChecker.check(hostContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    activity.runOnUiThread {
                        val builder = HintDialog.DialogBuilder(activity.hostContext)
                        builder.dialog.setCancelable(false)
                        builder.setContent(LocaleText.getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
                        builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                            RnPermissionAction(activity, 1)
                        )
                        builder.create(false).show()
                    }
                    return
                }
            }
            // Every storage permission is granted, so the stored callback reports true.
            activity.loadingView?.invoke(true)
        }
    }

    @ReactMethod
    fun requestRoughPositioning() {
        val locationUpdater = LocationUpdater()
        // Both listeners stop updates on their first fix, so one location is sent per listener
        // that fires. The result goes to JavaScript as a "requestRoughPositioning" device event,
        // not through a callback.
        locationUpdater.requestUpdates({ location: Location ->
            locationUpdater.removeUpdates()
            val map = WritableNativeMap()
            map.putDouble("latitude", location.latitude)
            map.putDouble("longitude", location.longitude)
            reactContext.emitDeviceEvent("requestRoughPositioning", map)
        }, { location: Location ->
            locationUpdater.removeUpdates()
            val map = WritableNativeMap()
            map.putDouble("latitude", location.latitude)
            map.putDouble("longitude", location.longitude)
            reactContext.emitDeviceEvent("requestRoughPositioning", map)
        })
    }

    @ReactMethod
    fun saveDeviceParam(mid: Int, addr: Int, param: String, callback: Callback) {
        // A matching sub device is saved through setSubDevice with sid, mid and param; otherwise
        // the gateway is saved through setDevice with mid and param, and an unknown device reports
        // false.
        val subDevice: SubDevice? = Business.getSubDevice(mid.toString(), addr)
        if (subDevice == null) {
            val mainDevice: MainDevice? = Business.getMainDevice(mid.toString())
            if (mainDevice == null) {
                callback.invoke(false)
                return
            }
            showLoading()
            val bleUtils = this.activity.bleUtils
            // Runs on the UI thread to hide the overlay, toast the server message or a generic
            // error on failure, and then pass the success flag to JavaScript.
            val resultHandler: (Boolean, String?) -> Unit = { success, message ->
                activity.runOnUiThread {
                    dismissLoading()
                    if (!success) {
                        AppUtils.showToast(message ?: LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                    callback.invoke(success)
                }
            }
            val jSONObject = JSONObject()
            jSONObject.put("mid", mainDevice.mid)
            jSONObject.put("param", param)
            // The JSON is sent as an application/json body with UTF-8.
            val body = jSONObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val flowable = bleUtils.ralnolixClient.setDevice(body).configuration()
            // The first consumer handles the response together with param, the device and
            // bleUtils; the second maps failures into resultHandler.
            flowable.subscribe(ConsumerAdapter(7,
                DeviceFlowLambda(10, param, mainDevice, bleUtils, resultHandler)),
                ConsumerAdapter(8, ActionDispatcher(resultHandler, 4)))
            // Returns so the sub device path below runs only when a sub device was found.
            return
        }
        showLoading()
        val bleUtils = this.activity.bleUtils
        val resultHandler: (Boolean, String?) -> Unit = { success, message ->
            activity.runOnUiThread {
                dismissLoading()
                if (!success) {
                    AppUtils.showToast(message ?: LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
                callback.invoke(success)
            }
        }
        val jSONObject = JSONObject()
        jSONObject.put("sid", subDevice.sid)
        jSONObject.put("mid", subDevice.mid)
        jSONObject.put("param", param)
        val body = jSONObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val flowable = bleUtils.ralnolixClient.setSubDevice(body).configuration()
        flowable.subscribe(ConsumerAdapter(15,
            DeviceFlowLambda(9, param, subDevice, bleUtils, resultHandler)),
            ConsumerAdapter(16, ActionDispatcher(resultHandler, 5)))
    }

    @ReactMethod
    fun setCurrentPage(page: String) {
        val bleUtils: BleConnectController = this.activity.bleUtils
        // The page name is stored on every call; the connection checks below differ for the home
        // screen and all other pages.
        bleUtils.pendingData = page
        if (page != "HomeScreen") {
            val deviceMid: String = bleUtils.deviceMid
            val mainDevice: MainDevice? = Business.getMainDevice(deviceMid)
            var isConnType = 0
            // without a matching sub device the connection state is not checked
            var subDeviceMissing = false
            // BLE gateways count as connected when their panel has isConnType 3; other gateways
            // judge by the sub device at bleUtils.subIndex.
            if (BleConnectController.isBlePcode(mainDevice?.pcode ?: 0)) {
                val mainDevicePanel: DevicePanel? =
                    Business.getMainDevicePanel(Business.deviceList, deviceMid)
                if (mainDevicePanel != null && mainDevicePanel.isConnType == 3) {
                    isConnType = 1
                }
            } else {
                val subDevice: SubDevice? = Business.getSubDevice(deviceMid, bleUtils.subIndex)
                if (subDevice == null) {
                    // A missing sub device skips the connection check entirely, so the dialog
                    // steps below run even if closePending is set.
                    subDeviceMissing = true
                } else {
                    val mid: String = subDevice.mid!!
                    val addr: Int = subDevice.addr
                    val portNumber: Int = subDevice.portNumber!!
                    val subDevicePanel: DevicePanel? =
                        Business.getSubDevicePanel(Business.deviceList, mid, addr, portNumber, 0)
                    if (subDevicePanel != null) {
                        Logger.logError(bleUtils.TAG,
                            "isConnOnline=" + subDevicePanel.isConnType)
                        // Only isConnType 3 counts as connected; for example, a panel with 1 still
                        // leads on to the dialogs.
                        if (subDevicePanel.isConnType == 3) {
                            isConnType = 1
                        }
                    }
                }
            }
            // A found device that is connected, or has a close pending, needs no dialog.
            if (!subDeviceMissing && (bleUtils.closePending || isConnType != 0)) {
                return
            }
            val connectingUtils: BleConnectingUtils? = bleUtils.connectingUtils
            // An attempt already in progress launches BleDialogAction 0 in the connecting helper's
            // scope; an idle helper launches action 2 instead.
            if (connectingUtils != null && connectingUtils.isConnecting) {
                DialogRequestHelper.launch(connectingUtils.scope, BleDialogAction(connectingUtils, 0))
                return
            }
            if (connectingUtils != null) {
                DialogRequestHelper.launch(connectingUtils.scope, BleDialogAction(connectingUtils, 2))
                return
            }
        } else if (!bleUtils.canConnect()) {
            // On the home screen a dialog is launched only when bleUtils.canConnect() is false and
            // a connecting helper exists.
            val connectingUtils: BleConnectingUtils? = bleUtils.connectingUtils
            if (connectingUtils != null) {
                DialogRequestHelper.launch(connectingUtils.scope, BleDialogAction(connectingUtils, 3))
            }
        }
    }

    /**
     * Copies text to the system clipboard under the label "text_label", then shows a localized
     * confirmation toast.
     */
    @ReactMethod
    fun setTextToClipboard(text: String) {
        (this.activity.getSystemService("clipboard") as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("text_label", text)
        )
        AppUtils.showSuccessToast(LocaleText.getText(StringKey.COPY_ALREADY))
    }

    @ReactMethod
    fun showGuestCompleteDialog() {
        this.activity.runOnUiThread {
            // Built on the UI thread with the activity's host context, because dialogs must be
            // created and shown on that thread.
            val builder = HintDialog.DialogBuilder(activity.hostContext)
            builder.setGuestComplete()
            builder.create(false).show()
        }
    }

    @ReactMethod
    fun showLoading() {
        Logger.logError(this.TAG, "showLoading")
        // Mirrors dismissLoading, passing 1 where that method passes 0.
        this.activity.runOnUiThread(LoadingTask(this.activity, 1))
    }

    @ReactMethod
    fun toast(msg: String) {
        Logger.logError(this.TAG, "toast")
        AppUtils.showToast(msg)
    }

    @ReactMethod
    fun toastApiErr(errorCode: Int) {
        // Turns a numeric API error code into its localized text before showing it.
        AppUtils.showToast(LocaleText.getApiErrorText(errorCode))
    }

    @ReactMethod
    fun updateBleDeviceFirmware(firmwareType: Int) {
        val bundle: Bundle = Bundle()
        bundle.putString("MID", this.activity.mainDeviceId)
        bundle.putInt("addr", this.activity.subDeviceIndex)
        // Opens the same firmware screen as choice 1 in onUpdateFirmwareChoice, for the activity's
        // current gateway and sub device index.
        this.activity.startActivity(QMUIFragmentActivity.intentOf(this.activity, DeviceActivity::class.java, BleControllerFirmwareFragment::class.java, bundle))
    }

    @ReactMethod
    fun vibrate() {
        // Vibrates using the React context.
        AppUtils.vibrate2(this.reactContext)
    }

    private fun productDistribution(modelCode: Int?, mid: String, addr: Int): Disposable {
        showLoading()
        // Requests the add-device configuration for modelCode with an empty second argument,
        // hiding the overlay on both success and failure.
        return ServiceGenerator.createRalnolixService(Business.mToken)
            .productDistribution(Business.language, "", modelCode)
            .configuration()
            .subscribe({ optional: Optional<*> ->
                dismissLoading()
                // The payload is cast to AddDeviceConfigBean and passed on with the original mid
                // and addr.
                productDistributionSuc(optional.get() as AddDeviceConfigBean, mid, addr)
            }, { th: Throwable ->
                dismissLoading()
                // Server errors show their own display message; anything else is logged and shown
                // as a generic error.
                if (th is ApiException) {
                    AppUtils.showToast(th.displayMessage)
                } else {
                    GatewayHelper.logThrowable(th, Logger, TAG)
                    AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            })
    }

    private fun productDistributionSuc(bean: AddDeviceConfigBean, mid: String, addr: Int) {
        // Only the first configuration step is used to choose the screen.
        val configStep: AddDeviceStep = GatewayHelper.configStepAt(bean, "get(...)", 0) as AddDeviceStep
        val mainDevice: MainDevice? = Business.getMainDevice(mid)
        // addr 0 means the gateway is being set up, so the step's flag picks the matching
        // add-main-device screen.
        if (addr == 0) {
            // For example, flag "ap_wifi" selects AddMainDeviceApWifiFragment; an unknown flag
            // gives null and no screen opens.
            val cls: Class<out QMUIFragment>? = when (configStep.flag) {
                "normal" -> AddMainDeviceStepFragment::class.java
                "ap_wifi" -> AddMainDeviceApWifiFragment::class.java
                "smart_config" -> AddMainDeviceFragment::class.java
                "ap_config" -> AddMainDeviceApFragment::class.java
                "wifi" -> AddMainDeviceWifiFragment::class.java
                else -> null
            }
            if (cls != null) {
                // The bundle carries add_device_branch 1, the step, the whole config and
                // need_filter true.
                val createMParams: Bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                GatewayHelper.putStepAndConfig(configStep, createMParams, "add_device_step", "add_device_config", bean)
                createMParams.putBoolean("need_filter", true)
                activity.startActivity(QMUIFragmentActivity.intentOf(reactContext, SmartConfigActivity::class.java, cls, createMParams))
                return
            }
            return
        }
        val subDevice: SubDevice? = Business.getSubDevice(mid, addr)
        // Sub devices are added only when their gateway is known; device_id falls back to "0" if
        // no sub device matches.
        if (mainDevice != null) {
            val bundle: Bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(configStep, bundle, "add_device_step", "add_device_config", bean)
            bundle.putString("device_id", subDevice?.did ?: "0")
            // A gateway with modelCode 0 uses the BLE sub device step screen without MID or
            // iot_id; other gateways pass both to AddSubDeviceStepFragment.
            val view: Class<out QMUIFragment> = if (mainDevice.modelCode == 0) AddSubBleDeviceStepFragment::class.java else {
                bundle.putString("MID", mainDevice.mid)
                bundle.putString("iot_id", mainDevice.iotId)
                AddSubDeviceStepFragment::class.java
            }
            activity.startActivity(QMUIFragmentActivity.intentOf(reactContext, SmartConfigActivity::class.java, view, bundle))
        }
    }

    private fun productGroupDistribution(groupCode: String, modelCode: Int, mid: String, addr: Int): Disposable {
        showLoading()
        // Fetches the configuration for a product group code; openDeviceDisplaceView supplies the
        // code of the model found from the sub device's model code.
        return ServiceGenerator.createRalnolixService(Business.mToken)
            .productGroupDistribution(Business.language, groupCode)
            .configuration()
            .subscribe({ optional: Optional<*> ->
                dismissLoading()
                // The server config is relabeled with the local model found for its group code.
                // Its otherModelCode becomes the sub device's model code, for example 123 becomes "123".
                val bean = optional.get() as AddDeviceConfigBean
                val beanGroupCode: String? = bean.groupCode
                if (beanGroupCode != null) {
                    val model = ProductModels.findByGroupCode(beanGroupCode)
                    if (model != null) {
                        val modelBean = bean.copy(
                            modelCode = model.modelCode,
                            model = model.model,
                            displayModel = model.displayModel,
                            otherModelCode = modelCode.toString()
                        )
                        // The chain stops silently, with the overlay already hidden, when the bean
                        // has no group code, no local model matches it, or the copied config has
                        // no steps.
                        if (!modelBean.steps.isEmpty()) {
                            productDistributionSuc(modelBean, mid, addr)
                        }
                    }
                }
            }, { th: Throwable ->
                dismissLoading()
                if (th is ApiException) {
                    AppUtils.showToast(th.displayMessage)
                } else {
                    GatewayHelper.logThrowable(th, Logger, TAG)
                    AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            })
    }
}
