/*
 * Hosts a React Native screen for one device. onCreate reads the device id, route name and route
 * params from the intent's "data" bundle, looks up the main device and sub device through
 * Business, and derives a pCode and then a model string from their pcode, modelCode and panelId.
 * If either ends up 0 or empty, it posts SwitchRunnable instead of showing the load screen. The
 * BLE and Wi-Fi helpers built in onCreate serve the rest of the lifecycle: onResume may request
 * Wi-Fi permissions again, and onDestroy stops scanning, disconnects and unregisters the network
 * and location observers. EventBus messages reach dealEventMsg on the main thread and either go to
 * JavaScript through sendDeviceEvent or go to ActionDispatcher.
 */
package com.lorrotor.ralnolix.ui.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import app.device2.ProductModels
import app.dialog.SubDeviceDialog
import app.dispatch8.ActionDispatcher
import app.home.DialogHolder as LoadScreenHolder
import app.devices.ClearLoadRunnable as LoadScreenRunnable
import app.mvp.ReactActivityDelegate
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.scene.RnSceneDelegate
import app.splash.RnPermissionAction
import app.splash.SwitchRunnable
import app.device.DialogRequestHelper
import app.util2.BleConnectController
import app.util2.CallbackDispatcher
import app.util2.BleDialogAction as ConnectingReleaseTask
import app.util2.DeviceUpgradeHelper
import app.util2.GlobalModelUtils
import app.util2.Logger2
import app.util2.WifiPermissionHelper
import java.lang.ref.WeakReference

class RnActivity : BaseRnActivity() {
   var loadingView: ((Boolean) -> Unit)? = null
   /**
    * Filled in onCreate from the first part of the bundle id, or from MID when there is no id;
    * stays empty when the intent has no data bundle.
    */
   var mainDeviceId: String=""//主设备Mid
   var deviceIdData: String=""
    /**
     * 0 selects the main device itself, and any other value selects a sub device. onCreate uses it
     * to choose whose modelCode and pcode count, and may reset it to 0 for the sensor route.
     */
    var subDeviceIndex = 1
    /**
     * Taken from the third part of a three-part id and 1 otherwise. For no-sub gateways opening
     * SensorScreen, it is replaced by the sub device's addr.
     */
    var addr: Int = 1
   var dialog: SubDeviceDialog? = null
   var newDevice: Boolean=false
   val READ_STORAGE_PERMISSIONS = arrayOf<String>(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    /**
     * Below Android 11 (API R), the storage permissions are requested together with the camera;
     * from R on, only the camera is requested.
     */
    val CAMERA_PERMISSIONS: Array<String> =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ) else arrayOf("android.permission.CAMERA")
    var modelCode: Int=0
    var model: String=""

    val mode=1
    var routeName = ""
    /**
     * Only non-null bundles are ever assigned here, since a missing routeParams falls back to a
     * new empty Bundle.
     */
    var routeParams: Bundle? = Bundle()

    /**
     * Passes the Fabric flag from the new-architecture entry point into RnSceneDelegate.
     */
    override    fun createDelegate():ReactActivityDelegate {
        return RnSceneDelegate(this, (DefaultNewArchitectureEntryPoint.fabricEnabled), 1)
    }
  lateinit var bleUtils: BleConnectController
  lateinit var wifiUtils: WifiPermissionHelper
  lateinit var requestPermissionLaunch: ActivityResultLauncher<Any>
  @JvmField var deviceCallback: DeviceUpgradeHelper? = null

    /**
     * Emits a named event through the delegate's current React context. When there is no context,
     * the event is dropped without error.
     */
    fun sendDeviceEvent(params:Any,method:String){
        var reactInstanceManager : ReactContext ?= mDelegate.currentReactContext
        if (reactInstanceManager != null) {
            reactInstanceManager.emitDeviceEvent(method, params)
        }
    }


    /**
     * Messages for "multi" with a matching action, and all messages for this activity's tag, end
     * in a return. Everything else reaches the dispatch at the bottom.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if(msg.target == "multi") {
            if (msg.action === Action.UPDATE_STATUS_CHANGE
                || msg.action==Action.UPDATE_STATUS_COMPLETE) {
                sendDeviceEvent("","updateDeviceStatus")
                return
            } else if (msg.action === Action.UPDATE_HOME_FRAGMENT) {
                sendDeviceEvent("","updateHome")
                return
            }
        }else if(msg.target.equals(tag)){
            when (msg.action) {
                Action.UPDATE_RN_SERVER_TIME_DIFF->{
                    // data1 must be a Long for this action; it is sent to JavaScript as a Double.
                    sendDeviceEvent((msg.data1 as Long).toDouble(),"updateServerTimeDiff")
                }

                Action.NOTIFY_RN_BOUND_SENSOR ->{
                    sendDeviceEvent("","notifyBoundSensor")
                }

              else -> {}
            }
            // Returning here keeps every tag-targeted message away from ActionDispatcher, even
            // when its action matched no branch.
            return
        }
       // Reached by messages for other targets and by "multi" messages with other actions; the
       // dispatcher is posted through bleUtils' activity.
       bleUtils.activity.runOnUiThread(
            ActionDispatcher(
                (12),
                bleUtils,
                msg
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        context=this
        // registerForActivityResult must be called before the activity is started, so it comes
        // first in onCreate.
        requestPermissionLaunch =
            registerForActivityResult(
                contract.PermissionRequestContract(1),
                CallbackDispatcher((this), (7))
            )
        // Without a data bundle, the id fields keep their defaults: empty mainDeviceId, index 1
        // and addr 1.
        var bundle = intent.getBundleExtra("data")

        if (bundle != null) {
           val id=  bundle.getString("id","")
            // "abc_2" gives mainDeviceId abc, index 2 and addr 1, while "abc_2_5" also sets addr
            // 5. Any other part count leaves the defaults, and a non-numeric part makes toInt
            // throw.
            if (id.isNotEmpty()) {
                val idTemp = id.split("_")
                if (idTemp.size == 2) {
                    mainDeviceId = idTemp[0]
                    subDeviceIndex = idTemp[1].toInt()
                    addr=1
                } else if (idTemp.size == 3) {
                    mainDeviceId = idTemp[0]
                    subDeviceIndex = idTemp[1].toInt()
                    addr = idTemp[2].toInt()
                }
            }else{
                mainDeviceId=  bundle.getString("MID","")
                subDeviceIndex=  0
                addr=1

            }
            newDevice=bundle.getBoolean("new_device")

            routeName= bundle.getString("routeName","")
            routeParams= bundle.getBundle("routeParams")?:Bundle()
        }

        // Both helpers are built before any early return below, so onDestroy and onResume can use
        // them even when no bundle opens.
        wifiUtils = WifiPermissionHelper(this, RnPermissionAction(this, 0))
        // bleUtils captures the index here, before the SensorScreen branch below may reset
        // subDeviceIndex to 0.
        bleUtils = BleConnectController(this, mainDeviceId, subDeviceIndex)
        var mainDevice: MainDevice? = Business.getMainDevice(mainDeviceId)
        var subDevice: SubDevice? = Business.getSubDevice(mainDeviceId, subDeviceIndex)
        // Index 0 takes modelCode from the main device and any other index from the sub device; a
        // missing device leaves modelCode at 0.
        if(subDeviceIndex==0){
            if (mainDevice != null) {
                modelCode=mainDevice.modelCode
            }
        }else {
            if (subDevice != null) {
                modelCode=subDevice.modelCode
            }
        }
        var pCode=0
        // A null main device is checked as modelCode 0. For gateways accepted here, pCode always
        // comes from the main device; otherwise it comes from the sub device when the index is
        // above 0.
        if (Business.isNoSubGateWay(if(mainDevice==null) 0 else mainDevice.modelCode)) {
            // An index above 1 with no route given opens SensorScreen. subDeviceIndex becomes 0,
            // and addr comes from the sub device looked up with the old index, or 1 if it is
            // missing.
            if (subDeviceIndex > 1) {
                        if (routeName.isEmpty()){
                            routeName = "SensorScreen"
                            subDeviceIndex=0
                            addr= subDevice?.addr?:1
                        }
                }
            pCode=if(mainDevice==null) 0 else mainDevice.pcode
        }else {
            // 非中继设备为子设备pcode决定
            if (subDeviceIndex > 0) {
                pCode =  subDevice?.pcode?:0
            } else {
                pCode =  mainDevice?.pcode?:0
            }
        }

        // Without a pcode no bundle can be chosen. The switch is posted so it runs after onCreate
        // returns; the activity base is still set up (Android requires it), React's app never loads.
        if (pCode == 0){
            Logger2.logError(tag,"目标设备pCode为空，无法打开对应bundle")
            Handler(Looper.getMainLooper()).post(SwitchRunnable(this, 0))
            super.onCreate(null)
            return
        } else if (pCode in 1..30){
            // pCode在1..30之间时由主设备决定model
           model = when (GlobalModelUtils.findAndBindModelCode(if(mainDevice==null) 0 else mainDevice.modelCode)?.panelId) {
                ProductModels.gatewayPanelModel.panelId -> ProductModels.gatewayPanelModel.model
                // The alias gateway panel opens the sensor model, not the gateway panel model.
                ProductModels.gatewayPanelAliasModel.panelId -> ProductModels.sensorModel.model
                else ->{
                    // This local shadows the modelCode field and holds the main device's code or
                    // null; null matches no branch.
                    val modelCode = mainDevice?.modelCode
                    when(modelCode){
                        ProductModels.hubModel.modelCode->ProductModels.hubModel.model
                        ProductModels.hubAliasModel.modelCode->ProductModels.hubModel.model
                        ProductModels.controllerAliasModel.modelCode->ProductModels.controllerModel.model
                        ProductModels.controllerVariantModel.modelCode->ProductModels.controllerModel.model
                        ProductModels.controllerModel.modelCode->ProductModels.controllerModel.model
                        ProductModels.zoneModel.modelCode->ProductModels.zoneModel.model
                        ProductModels.zoneAliasModel.modelCode->ProductModels.zoneModel.model
                        ProductModels.zoneVariantModel.modelCode->ProductModels.zoneModel.model
                        ProductModels.stationModel.modelCode->ProductModels.stationModel.model
                        ProductModels.stationAliasModel.modelCode->ProductModels.stationModel.model
                        ProductModels.relayHubModel.modelCode->ProductModels.relayModel.model
                        else->{
                            // 按地址1的子设备决定model
                            var subDeviceIndex1 = Business.getSubDevice(mainDeviceId, 1)
                            // A missing sub device 1 gives null here, which matches neither pCode,
                            // so the model becomes empty.
                            val subModelCode=subDeviceIndex1?.pcode
                            when(subModelCode){
                                ProductModels.linkedSubModel.pCode->ProductModels.linkedBundleModel.model
                                ProductModels.sensorModel.pCode->{
                                    // This is reached only when sub device 1 matched the sensor
                                    // pCode, so it is non-null here.
                                    val modelCode1 = subDeviceIndex1!!.modelCode
                                    when(modelCode1){
                                         ProductModels.sensorModel.modelCode->ProductModels.sensorModel.model
                                        ProductModels.sensorAliasModel.modelCode->ProductModels.sensorModel.model
                                            ProductModels.sensorVariantModel.modelCode->ProductModels.sensorModel.model
                                        else-> ""
                                    }
                                }
                                else->""
                            }

                        }
                    }
                }
            }
        } else {
            // 否则按子设备panelId及pCode决定model
            model = when (GlobalModelUtils.findAndBindModelCode(subDevice?.modelCode?:0)?.panelId) {
                // A missing sub device is looked up as modelCode 0. When the sub panel does not
                // match, pCode alone picks the model, except that module and dimmer also check the
                // sub device's modelCode.
                ProductModels.subPanelModel.panelId -> ProductModels.subPanelModel.model
                else ->
                    when (pCode) {
                             ProductModels.socketModel.pCode -> {
                                ProductModels.socketModel.model
                            }
                            ProductModels.plugModel.pCode -> {
                                ProductModels.plugModel.model
                            }
                            ProductModels.switchModel.pCode -> {
                                ProductModels.switchModel.model
                            }
                            ProductModels.valveModel.pCode -> {
                                ProductModels.valveModel.model
                            }
                             ProductModels.pumpModel.pCode -> {
                                ProductModels.pumpModel.model
                            }
                            ProductModels.timerModel.pCode, ProductModels.timerAliasModel.pCode, ProductModels.timerVariantModel.pCode, ProductModels.timerExtraModel.pCode, ProductModels.timerPlusModel.pCode, ProductModels.timerLiteModel.pCode -> {
                                ProductModels.timerModel.model
                            }
                            ProductModels.meterModel.pCode, ProductModels.meterAliasModel.pCode -> {
                                ProductModels.meterModel.model
                            }
                            ProductModels.moduleModel.pCode ->{
                                // Only the exact module modelCode gets moduleModel; any other
                                // code, or a missing sub device, gets the fallback model.
                                when(subDevice?.modelCode ){
                                    ProductModels.moduleModel.modelCode ->{
                                        ProductModels.moduleModel.model
                                    }else->{
                                        ProductModels.moduleFallbackModel.model
                                }
                                }
                            }
                            ProductModels.displayModel.pCode ->{
                                ProductModels.displayModel
                                .model

                            }
                            ProductModels.relayModel.pCode->{
                                ProductModels.relayModel
                                    .model

                            }
                            ProductModels.lightModel.pCode,ProductModels.lightAliasModel.pCode->{
                                ProductModels.lightModel
                                    .model

                            }
                            ProductModels.dimmerModel.pCode->{
                                // Only the variant modelCode gets its own model; any other dimmer,
                                // or a null modelCode, uses dimmerModel.
                                when(subDevice?.modelCode ){
                                    ProductModels.dimmerVariantModel.modelCode ->{
                                        ProductModels.dimmerVariantModel.model

                                    }
                                    else->{
                                        ProductModels.dimmerModel.model
                                    }
                                }
                            }
                            else -> {""}
                        }
                }
        }


        // Every unmatched combination ends here. Examples are pCode 12 with an unknown main device
        // and an unknown sub device 1, or a pCode above 30 that is not in the list.
        if (model.isEmpty()){
            Logger2.logError(tag,"目标设备model为空，无法打开对应bundle")
            Handler(Looper.getMainLooper()).post(SwitchRunnable(this, 0))
            super.onCreate(null)
            return
        }
        // Only this path calls super.onCreate and then shows the load screen.
        super.onCreate(null)
        Log.e( LoadScreenHolder.TAG ,"showLoadScreen")
        // The holder keeps only a WeakReference, so it does not keep this activity alive after
        // destruction.
        LoadScreenHolder.activityRef = WeakReference(this)
        runOnUiThread((LoadScreenRunnable(this, 2)))
    }

    /**
     * The main device found from bleUtils' ids decides what gets released. A BLE pcode disconnects
     * the main device's did. A main device with modelCode 0 disconnects its sub device's did or,
     * with no sub device, the raw deviceAddress unless bleUtils is already disconnected.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed before the reference is cleared so that its window does not
        // outlive the activity.
        dialog?.dismiss()
        dialog = null
        // 释放蓝牙连接
        val mainDevice = Business.getMainDevice(bleUtils.mainDeviceId)
        if (BleConnectController.isBlePcode(mainDevice?.pcode ?: 0)) {
            BleConnectController.stopScan()
            BleConnectController.disconnect(10, mainDevice?.did ?: "")
        } else {
            val subDevice = Business.getSubDevice(bleUtils.mainDeviceId, bleUtils.subDeviceIndex)
            if (mainDevice != null && mainDevice.modelCode == 0 && subDevice != null) {
                BleConnectController.stopScan()
                BleConnectController.disconnect(10, subDevice.did)
            } else if (mainDevice != null && mainDevice.modelCode == 0 && !bleUtils.disconnected) {
                BleConnectController.stopScan()
                BleConnectController.disconnect(0, bleUtils.deviceAddress)
            }
        }
        // These flags are cleared on every branch, after any disconnect call.
        bleUtils.scanning = false
        bleUtils.connecting = false
        val connectingUtils = bleUtils.connectingUtils
        if (connectingUtils != null) {
            // The release task runs on the helper's own executor; the scan thread is then
            // interrupted and its reference dropped.
            DialogRequestHelper.execute(connectingUtils.executor, ConnectingReleaseTask(connectingUtils, 1))
            connectingUtils.scanThread?.interrupt()
            connectingUtils.scanThread = null
        }
        // 注销网络监听和ContentObserver
        NetWorkMonitorManager.getInstance().unregister(wifiUtils)
        // The cast requires the observer's activity to be an RnActivity; its content resolver is
        // used for unregistering.
        val locationObserver = wifiUtils.locationObserver
        (locationObserver.activity as RnActivity).contentResolver.unregisterContentObserver(locationObserver)
    }

    /**
     * isPending is cleared on every resume. While isUpdating stays set, permissions are requested
     * again each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        if (wifiUtils.isPending) {
            wifiUtils.isPending = false
        }
        if (wifiUtils.isUpdating) {
            wifiUtils.requestPermissions()
        }
    }

}
