/*
 * Runs the batch pairing screen for Bluetooth devices found by scanning. Found devices go into
 * devices and the adapter, and queued positions in addQueue are added one at a time by
 * startNextAdd. selectedPosition marks the device in progress, and each outcome clears it and
 * calls startNextAdd again; once the queue is empty, scanning starts again. Progress comes through
 * EventBus messages in dealEvent, covering connection, Wi-Fi details, server registration,
 * disconnects and Bluetooth state. Gateways connect through a BleDeviceController held in
 * bleConnection, while other kinds are driven by events posted to "BleService". TimedPoller
 * instances put time limits on the connect and Wi-Fi phases.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto

import app.ui.adapter.AddAutoMainDeviceAdapter
import app.ui.adapter.AddAutoState
import app.ui.adapter.DeviceBean
import addauto.wifi.AddAutoActionCallback
import addauto.wifi.AddAutoDialogCallback
import addauto.wifi.AddAutoDeviceHandler as AddAutoItemListener
import addauto.wifi.AddAutoStatusTask
import addauto.wifi.AddAutoStepCallback
import addauto.wifi.AddAutoTask
import addauto.wifi.AddAutoFlowAction
import addauto.wifi.ThemeColorSpan
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.base.EmptyMarkerAc
import app.ble.BleDeviceController
import app.ble.BleDatumCode as WifiConfig
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.device.DialogRequestHelper
import app.device.FirmwareTask
import app.dialog.InfoDialog
import app.dispatch.RenameDialogAction
import app.media2.ObjectWrapper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import app.device3.AddBleDeviceHandler
import app.device3.CallbackConsumer2
import app.device3.AddAutoDevicePresenter
import app.ble2.ScanState
import app.text2.ViewUtils
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TimedPoller

/**
 * 自动添加设备
 */
class AddAutoMainFragment : BaseMvpFragment<AddAutoDevicePresenter>(), EmptyMarkerAc {

    companion object

    //等待添加的设备
    private val pendingQueue = arrayListOf<Int>()

    //准备添加的设备
    val addQueue = arrayListOf<Int>()

    // 正在添加的设备位置
    var selectedPosition: Int? = null

    // 蓝牙扫出来的设备
    val devices = arrayListOf<BleAutoDeviceBean>()

    // 连接蓝牙
    var bleConnection: BleDeviceController? = null
    /**
     * These views are bound in initData from the inflated layout; reading any of them before
     * initData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var btnSave: ImageButton
    private lateinit var tvAllDeviceNum: TextView
    private lateinit var tvAllDeviceHint: TextView
    private lateinit var ivWait: ImageView
    private lateinit var btnAddAll: TextView
    private lateinit var lvDevice: ListView

    // 设备适配器
    lateinit var deviceAdapter: AddAutoMainDeviceAdapter
    /**
     * Holds the exit-confirmation dialog built in onKeyDown, so a later back press can dismiss it
     * before building a new one; onDestroy dismisses it as well.
     */
    var dialog: InfoDialog? = null
    var waitDialog: InfoDialog? = null
    /**
     * onKeyDown sets exitRequested under lock when back is pressed during an add. If showWifiSetup
     * then runs for a gateway, it sets exitPending and returns instead of showing the Wi-Fi step.
     */
    var exitRequested = false
    var exitPending = false
    /**
     * Monitor used in this class only around reads and writes of exitRequested and exitPending.
     */
    val lock = Any()

    // 添加的动画
    private lateinit var addAnimation: RotateAnimation

    // 首次蓝牙打开
    private var firstReady = true

    // 按钮颜色
    var buttonColor: Int = 0

    // 添加超时的定时器
    var wifiTimer: TimedPoller? = null
    /** The Wi-Fi the last added device joined. */
    var wifiSsid = ""
    var wifiPwd = ""

    // 返回按钮
    private lateinit var btnBack: ImageButton

    /**
     * Taken from the "target" argument in onCreate. When it is non-empty, initData posts a request
     * to that target and passes logTag as data1; the reply arrives as
     * BLE_RECEIVER_ALL_FOUND_DEVICE addressed to logTag.
     */
    private var targetId = ""

    // 连接的定时器
    private var connectTimer: TimedPoller? = null

    // 最近的WiFi名字
    private var lastWifiName = ""

    // 最近的WiFi密码
    private var lastWifiPassword = ""

    // WiFi列表
    val wifiList = arrayListOf<WIFIBean>()

    // 打开单个的设备界面
    fun openSingleDevicePage() {
        // 停止扫描
        val event = EventMsg()
        event.target = "BleService"
        event.action = Action.BLE_EVENT_STOP_SCAN
        EventBus.getDefault().post(event)

        // 添加成功的设备
        val successList = arrayListOf<BleAutoDeviceBean>()
        // Success means errorCode 1, the value onSubDeviceAdded and the UPDATE_HOME_FRAGMENT
        // branch set together with ADD_SUC.
        for (d in devices) {
            if (d.errorCode == 1) {
                successList.add(d)
            }
        }

        // Only a single success opens a device page; with zero successes or two or more, the
        // method goes straight to finish(). Example: three devices with codes 1, 3 and null give
        // one success, so that device's page opens.
        if (successList.size == 1) {
            val deviceBean = successList[0]
            // Gateway kinds open by mid through their main-device record. If the activity or that
            // record is missing, the method returns before finish(), and this page stays open.
            if (deviceBean.isGateWay || deviceBean.isDirectGateWay) {
                val mainDevice = Business.getMainDevice(deviceBean.mid)
                val bundle = Bundle()
                bundle.putString("MID", deviceBean.mid)
                bundle.putBoolean("new_device", true)
                val activity = AppUtils.getBaseActivity(this) ?: return
                if (mainDevice == null) {
                    return
                }
                AppUtils.openDeviceByMid(activity, deviceBean.mid, mainDevice.modelCode, bundle)
            } else {
                // A device added under a chosen gateway is looked up under gatewayMid, any other
                // under its own mid. A null did is passed to the lookup as an empty string; if
                // nothing is found, the method falls through to finish().
                val subDevice = if (deviceBean.isAddGateway)
                    Business.getSubDeviceByDID(deviceBean.gatewayMid, deviceBean.bleDeviceInfo.did ?: "")
                else
                    Business.getSubDeviceByDID(deviceBean.mid, deviceBean.bleDeviceInfo.did ?: "")
                if (subDevice != null) {
                    val subBundle = Bundle()
                    subBundle.putString("id", subDevice.addrId)
                    subBundle.putInt("port", 1)
                    subBundle.putInt("pCode", subDevice.pcode)
                    subBundle.putBoolean("new_device", true)
                    val activity = AppUtils.getBaseActivity(this) ?: return
                    AppUtils.openDeviceByModel(activity, subDevice.pcode, subDevice.modelCode, subBundle)
                }
            }
        }
        // 关闭当前页面
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * 名称输入框
     */
    fun showNameDialog(deviceBean: BleAutoDeviceBean, name: String) {
        // 设备名称
        val hint = LocaleText.getText(StringKey.DEVICE_NAME)
        // 请输入设备名称
        val inputHint = TextReplace.replacePlaceholder(LocaleText.getText(StringKey.ENTER_VALUE_HINT),"[name]",hint)
        // The passed name is preset and fully selected, so typing replaces it. Confirm hands the
        // bean to RenameDialogAction, and cancel runs an AddAutoFlowAction on the same bean.
        val builder = EditDialog.DialogBuilder(hostContext)
        // 添加子设备
        val title = LocaleText.getText(StringKey.ADD_DEVICE)
        val inputDialog = builder.inputDialog
        inputDialog.titleView.text = title
        builder.setInputHint(inputHint)
        builder.initInput()
        builder.setInputText(name)
        builder.inputDialog.inputField.selectAll()
        builder.setConfirmAction(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),RenameDialogAction(11, inputHint, this, deviceBean))
        builder.setCancelAction(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)) { AddAutoFlowAction(this, deviceBean, 2).invoke(null) }
        inputDialog.show()
    }

    // 刷新设备列表
    fun refreshDeviceList(bean: BleAutoDeviceBean, name: String) {
        // Redraws the whole list from the adapter's data, whichever bean changed.
        deviceAdapter.notifyDataSetChanged()
    }

    // 更新数量
    fun updateCountText() {
        // When idle (empty queue and no device in progress), it shows how many devices still have
        // a null errorCode. While adding, it shows the queued count plus one for the device in
        // progress. Example: two queued and one selected shows 3.
        if (addQueue.isEmpty() && selectedPosition == null) {
            val availableCount = devices.count { it.errorCode == null }
            tvAllDeviceNum.text = "$availableCount"
            // 待添加的设备
            tvAllDeviceHint.text = LocaleText.getText(StringKey.AUTO_PAIRING_DEVICE_TO_BE_ADDED)
        } else {
            tvAllDeviceNum.text = "${addQueue.size + 1}"
            tvAllDeviceHint.text = LocaleText.getText(StringKey.AUTO_PAIRING_DEVICE_BEING_ADDED)
        }
    }

    // 显示添加WiFi设备
    fun showWifiSetup() {
        // Returns when no device is in progress. Only gateway devices get a Wi-Fi step here; other
        // kinds leave this method without any action.
        val pos = selectedPosition ?: return
        val bean = devices[pos]
        if (bean.isGateWay) {
            // A pending back-press prompt takes priority. The Wi-Fi step is not shown, and
            // exitPending records that it was held back.
            synchronized(lock) {
                if (exitRequested) {
                    exitPending = true
                    return
                }
            }

            // Once a batch Wi-Fi has been stored by AUTO_RECEIVE_WIFI_INFO, the user is offered
            // its reuse in a dialog that cannot be cancelled. Otherwise AddAutoWifiFragment opens
            // with the position, the bean and wifiList.
            if (lastWifiName.isNotEmpty()) {
                HintDialog.DialogBuilder(hostContext).apply {
                    // 是否重新使用wifi[wifi_name]添加设备
                    val replaceStr = TextReplace.replacePlaceholder(LocaleText.getText(StringKey.ADD_DEVICE_REUSE_WIFI),"[wifi_name]",lastWifiName)
                    setMessage(replaceStr)
                    setCancelable(false)
                    setCancelButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), AddAutoStepCallback(bean,this@AddAutoMainFragment,pos))
                    setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), AddAutoStepCallback(bean,this@AddAutoMainFragment,pos,1))
                    val dialog = create(false)
                    dialog.show()
                }
            } else {
                // 添加WiFi的页面
                val bundle = Bundle().apply {
                    putInt("position", pos)
                    putParcelable("data", bean)
                    // startNextAdd clears wifiList on every call, so it only holds entries
                    // gathered since the current device was dequeued.
                    putParcelableArrayList("wifi_list", wifiList)
                }
                val f = AddAutoWifiFragment().apply {
                    arguments = bundle
                }
                startFragment(f)
            }
        }
    }


    /**
     * Back is always consumed. When idle, it disconnects a lone successful device and closes the
     * page; during an add, it asks for confirmation instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedPosition == null) {
                disconnectSingleDevice()
                closePage()
            } else {
                // A dialog left over from an earlier back press is dismissed and dropped before
                // its replacement is created.
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                    dialog = null
                }

                // The flag is raised before the prompt appears, so a gateway reaching
                // showWifiSetup while the prompt is open does not get its Wi-Fi step shown on top
                // of it.
                synchronized(lock) {
                    exitRequested = true
                }

                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.AUTO_PAIRING_ADDING_EXIT_HINT))
                builder.setCancelButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), AddAutoDialogCallback(this,5))
                builder.setColoredButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),buttonColor, AddAutoDialogCallback(this,8))
                dialog = builder.create(true)
                dialog?.show()
            }
            return true
        }
        // Every key other than back is left to the caller.
        return false
    }

    // 处理蓝牙及添加流程的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        // Events with mode "multi" are handled whatever their target. All other events must be
        // addressed either to the did of the device in progress or to logTag.
        if (msg.mode == "multi") {
            when (msg.action) {
                // 扫描到新设备
                Action.BLE_RECEIVER_FOUND_DEVICE -> {
                    // A device is dropped when its model code is set but missing from
                    // GlobalModelCache, or when its Bluetooth address is already in devices. A
                    // device with a null modCode passes the model check.
                    val info = msg.data1 as BleDeviceInfo
                    if (info.modCode != null && GlobalModelCache.getDeviceModel(info.modCode!!) == null) {
                        return
                    }
                    for (bean in devices) {
                        if (info.bleDevice.bluetoothDevice.address == bean.bleDeviceInfo.bleDevice.bluetoothDevice.address) {
                            return
                        }
                    }
                    // The device is appended to devices and to the adapter's items in the same
                    // step, and then the count is refreshed.
                    devices.add(BleAutoDeviceBean(info))
                    deviceAdapter.items.add(DeviceBean(BleAutoDeviceBean(info)))
                    deviceAdapter.notifyDataSetChanged()
                    updateCountText()
                }
                // 添加失败
                Action.AUTO_RECEIVE_ADD_FAIL -> {
                    val scanBean = msg.data1 as AddScanDevBean
                    // The failure is applied to the device in progress, so selectedPosition must
                    // be set when this event arrives.
                    val bean = devices[selectedPosition!!]
                    bean.errorMsg = LocaleText.getErrorMessage(scanBean.errCode)
                    // The failed bean's Wi-Fi credentials are cleared and any gateway controller
                    // is released. The slot is then freed so the next queued device starts.
                    bean.wifiPwd = ""
                    bean.wifiSsid = ""
                    AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoTask(bean, this))
                    bleConnection?.let { BleDeviceController.release(it) }
                    bleConnection = null
                    selectedPosition = null
                    startNextAdd()
                }
                // 设备断开
                Action.BLE_RECEIVER_DISCONNECT -> {
                    // Uses the same monitor as startNextAdd, so the check and reset of
                    // selectedPosition cannot interleave with dequeuing.
                    synchronized(addQueue) {
                        val pos = selectedPosition
                        if (pos != null) {
                            val bean = devices[pos]
                            val matched: BleAutoDeviceBean?
                            if (bean.isGateWay) {
                                // errorCode 8 is set once BLE_RECEIVER_DEVICE_CONNECT has sent
                                // registration, so a gateway dropping in that state is ignored
                                // here.
                                if (bean.errorCode == 8) {
                                    return
                                }
                                // Gateways report the disconnect by Bluetooth address, other kinds
                                // by did. Unless the match is the device in progress, the event
                                // has no effect.
                                val address = msg.data1 as String
                                matched = devices.firstOrNull {
                                    it.bleDeviceInfo.bleDevice.bluetoothDevice.address == address
                                }
                            } else {
                                val did = msg.data1 as String
                                matched = devices.firstOrNull { it.bleDeviceInfo.did == did }
                            }
                            if (matched != null && bean == matched) {
                                // For codes other than 9 and 11, a live connectTimer means the
                                // device is reconnected: a gateway through the same controller if
                                // it still holds the device, otherwise through BleService. Once
                                // that timer has ended, the add fails with errorCode 4 and the
                                // queue moves on.
                                if (bean.errorCode != 9 && bean.errorCode != 11) {
                                    val timer = connectTimer
                                    if (timer != null && timer.isAlive) {
                                        // 连接超时前重新连接
                                        val connection = bleConnection
                                        if (connection != null && connection.containsDevice(bean.bleDeviceInfo.bleDevice) && bean.isGateWay) {
                                            bleConnection?.connect(bean.bleDeviceInfo.bleDevice)
                                            return
                                        }
                                        val event = EventMsg()
                                        event.target = "BleService"
                                        event.action = Action.BLE_EVENT_CONNECT_DEVICE
                                        event.data1 = bean.bleDeviceInfo.did
                                        EventBus.getDefault().post(event)
                                        return
                                    }
                                    bleConnection?.let { BleDeviceController.release(it) }
                                    bleConnection = null
                                    bean.errorCode = 4
                                    AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoTask(this, matched, 3))
                                    selectedPosition = null
                                    startNextAdd()
                                    return
                                }
                                // Code 9 becomes 11, and the connection change is sent to the
                                // presenter. A later matching disconnect at 11 only releases the
                                // controller.
                                if (bean.errorCode == 9) {
                                    bean.errorCode = 11
                                    presenter.changeDeviceConn(bean.addr, bean.mid, bean.gatewayMid)
                                }
                                bleConnection?.let { BleDeviceController.release(it) }
                                bleConnection = null
                            }
                        }
                    }
                }
                // 设备列表更新
                Action.UPDATE_HOME_FRAGMENT -> {
                    val pos = selectedPosition
                    if (pos != null) {
                        val bean = devices[pos]
                        // onSubDeviceAdded sets errorCode 6 for devices that are not direct
                        // gateways. Once Business returns the sub-device, the code becomes 7. If
                        // the model has a dp with type 3 and code 12, the bean waits for a report;
                        // otherwise showAddFailedDialog is called.
                        if (!bean.isGateWay && bean.errorCode == 6) {
                            val subDevice = Business.getSubDevice(bean.mid, bean.addr)
                            if (subDevice != null) {
                                val modelCode = subDevice.modelCode
                                bean.errorCode = 7
                                val model = GlobalModelCache.getDeviceModel(modelCode)
                                // 是否有流量检测属性
                                val flowDp = model?.dpList?.firstOrNull { it.dpType == 3 && it.dpCode == 12 }
                                if (flowDp != null) {
                                    bean.waitReportWater = true
                                    // Polls for 3000 ms in 500 ms steps, with two
                                    // AddAutoFlowAction objects on the bean. onAttributeReported
                                    // clears waitReportWater for the matching did.
                                    TimedPoller(3000L, 500L, AddAutoFlowAction(this, bean, 3), AddAutoFlowAction(this, bean, 4)).start()
                                } else {
                                    showAddFailedDialog(bean)
                                }
                            }
                        } else if (!bean.isGateWay && bean.errorCode == 10) {
                            val subDevice = Business.getSubDeviceByDID(bean.gatewayMid, bean.bleDeviceInfo.did ?: "")
                            if (subDevice != null) {
                                bean.mid = subDevice.mid ?: ""
                                bean.addr = subDevice.addr
                                bean.errorCode = 1
                                deviceAdapter.updateState(bean, selectedPosition!!, AddAutoState.ADD_SUC)
                                selectedPosition = null
                                startNextAdd()
                            }
                        }
                    }
                    deviceAdapter.notifyDataSetChanged()
                }
                // 蓝牙不可用
                Action.BLE_STATE_OFF, Action.BLE_STATE_TURNING_OFF, Action.BLE_STATE_DISABLED, Action.BLE_STATE_UNAVAILABLE -> {
                    // firstReady lets only the first off-type event fail the current device with
                    // code 3. Further off events are ignored until BLE_STATE_ON sets the flag
                    // again.
                    if (firstReady) {
                        firstReady = false
                        val pos = selectedPosition
                        if (pos != null) {
                            val bean = devices[pos]
                            bean.errorCode = 3
                            bean.errorMsg = LocaleText.getText(StringKey.BLE_DISABLE_HINT)
                            AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoTask(this, bean, 4))
                            selectedPosition = null
                        }
                        startNextAdd()
                    }
                }
                // 蓝牙打开
                Action.BLE_STATE_ON -> {
                    firstReady = true
                    startNextAdd()
                }
                // 连接成功
                Action.BLE_RECEIVER_INIT_DEVICE_SUC -> {
                    val pos = selectedPosition
                    if (pos != null) {
                        val bean = devices[pos]
                        // For a gateway, connection setup has finished, so showWifiSetup opens the
                        // Wi-Fi step while AddAutoStatusTask updates the row on the UI thread.
                        showWifiSetup()
                        AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoStatusTask(bean, this, pos, 0))
                    }
                }
                else -> {}
            }
        } else {
            val current = selectedPosition
            // Events aimed at a did are only taken when it is the did of the device in progress.
            // Any other target is checked against logTag below.
            if (current != null && devices[current].bleDeviceInfo.did == msg.target) {
                when (msg.action) {
                    // 连接成功
                    Action.BLE_RECEIVER_CONNECT_SUC -> {
                        val pos = selectedPosition
                        if (pos != null) {
                            val bean = devices[pos]
                            showWifiSetup()
                            AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoStatusTask(bean, this, pos, 1))
                        }
                    }
                    // 设备请求连接，上报服务器
                    Action.BLE_RECEIVER_DEVICE_CONNECT -> {
                        Logger2.d(logTag, "Device CODE_REQUEST_CONNECTION Send")
                        val bean = devices[selectedPosition!!]
                        // Code 8 marks that registration has been sent; the disconnect branch
                        // ignores gateway drops while a device holds this code.
                        bean.errorCode = 8
                        val info = msg.data1 as BleDeviceInfo
                        // A new bean is built from the event's info to supply the request fields
                        // and is handed to AddBleDeviceHandler. The list's bean only gets code 8.
                        val newBean = BleAutoDeviceBean(info)
                        // Direct gateways register as main devices with mac1, soft1Ver,
                        // hardwareVersion and transportVersion; all other devices register as
                        // sub-devices with mac and softVer. Null version values are sent as 0.
                        if (bean.isDirectGateWay) {
                            val bleDeviceInfo = newBean.bleDeviceInfo
                            val json = JSONObject()
                            json.put("hid", bleDeviceInfo.homeId)
                            json.put("did", bleDeviceInfo.did)
                            json.put("modelCode", bleDeviceInfo.modCode.toString())
                            json.put("mac1", bleDeviceInfo.bleDevice.bluetoothDevice.address)
                            json.put("soft1Ver", bleDeviceInfo.softwareVer ?: 0)
                            json.put("hardwareVersion", bleDeviceInfo.hardwareCode ?: 0)
                            json.put("transportVersion", "1")
                            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            // The request is tied to the view fragment's lifecycle through
                            // bindAutoDispose. Success and error each go to their own
                            // AddBleDeviceHandler.
                            presenter.api.addBleMainDevice(body).configuration()
                                .`as`((presenter.view as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    CallbackConsumer2(0, AddBleDeviceHandler(presenter, newBean, 0)),
                                    CallbackConsumer2(1, AddBleDeviceHandler(presenter, newBean, 1))
                                )
                        } else {
                            val bleDeviceInfo = newBean.bleDeviceInfo
                            val json = JSONObject()
                            json.put("hid", bleDeviceInfo.homeId)
                            json.put("did", bleDeviceInfo.did)
                            json.put("modelCode", bleDeviceInfo.modCode.toString())
                            json.put("mac", bleDeviceInfo.bleDevice.bluetoothDevice.address)
                            json.put("softVer", bleDeviceInfo.softwareVer ?: 0)
                            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            presenter.api.addBleSubDevice(body).configuration()
                                .`as`((presenter.view as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    CallbackConsumer2(2, AddBleDeviceHandler(presenter, newBean, 2)),
                                    CallbackConsumer2(3, AddBleDeviceHandler(presenter, newBean, 3))
                                )
                        }
                        // The row update is posted right away, without waiting for the server
                        // response.
                        AppUtils.getBaseActivity(this)?.runOnUiThread(AddAutoTask(this, bean, 0))
                    }
                    // 读取属性成功
                    Action.BLE_RECEIVER_ATTRIBUTE_SUC -> {
                        // Copies the read attributes onto the device in progress, marks them read,
                        // and stores whether a report is still expected.
                        val info = msg.data1 as BleDeviceInfo
                        val isNeedReport = msg.data2 as Boolean
                        Logger2.d(logTag, "Device BLE_RECEIVER_ATTRIBUTE_SUC isNeedReport=$isNeedReport")
                        devices[selectedPosition!!].bleDeviceInfo.attributeList = info.attributeList
                        devices[selectedPosition!!].isAlreadyReadWater = true
                        devices[selectedPosition!!].waitReportWater = isNeedReport
                    }
                    else -> {}
                }
            } else if (msg.target == logTag) {
                when (msg.action) {
                    // 已扫描到的所有设备
                    Action.BLE_RECEIVER_ALL_FOUND_DEVICE -> {
                        @Suppress("UNCHECKED_CAST")
                        val list = msg.data1 as ArrayList<BleDeviceInfo>
                        loop@ for (info in list) {
                            if (info.modCode != null && GlobalModelCache.getDeviceModel(info.modCode!!) == null) {
                                continue
                            }
                            for (bean in devices) {
                                if (info.bleDevice.bluetoothDevice.address == bean.bleDeviceInfo.bleDevice.bluetoothDevice.address) {
                                    continue@loop
                                }
                            }
                            devices.add(BleAutoDeviceBean(info))
                            deviceAdapter.items.add(DeviceBean(BleAutoDeviceBean(info)))
                            deviceAdapter.notifyDataSetChanged()
                            updateCountText()
                        }
                    }
                    // 收到WiFi信息
                    Action.AUTO_RECEIVE_WIFI_INFO -> {
                        Logger2.d(logTag, "WIFI AUTO_RECEIVE_WIFI_INFO receive")
                        val ssid = msg.data1 as String
                        val password = msg.data2 as String
                        // position selects the case. A non-negative index sets Wi-Fi for that one
                        // device, and -1 starts the batch add with this Wi-Fi. null and any other
                        // negative value return without effect.
                        val position = msg.data3 as Int?
                        if (position == null || position != -1) {
                            if (position != null && position >= 0) {
                                val bean = devices[position]
                                bean.wifiSsid = ssid
                                bean.wifiPwd = password
                                var wifiSsid = bean.wifiSsid
                                // An empty ssid or password falls back to the values stored by the
                                // last batch request. Example: with ssid "" after a batch that
                                // used "Home", "Home" is sent.
                                if (wifiSsid.isEmpty()) {
                                    bean.wifiSsid = lastWifiName
                                    wifiSsid = lastWifiName
                                }
                                var wifiPwd = bean.wifiPwd
                                if (wifiPwd.isEmpty()) {
                                    bean.wifiPwd = lastWifiPassword
                                    wifiPwd = lastWifiPassword
                                }
                                // Only the password and ssid vary; the other three arguments are
                                // always the same fixed values.
                                val config = WifiConfig(wifiPwd, wifiSsid, "0:0:0:0:0:0", "0.0.0.0", 0)
                                val target = devices[position]
                                bleConnection?.reconnectAutoDevice(config, target)
                                deviceAdapter.updateState(target, position, AddAutoState.ADDING40)
                                // Any earlier Wi-Fi timer is interrupted first, so only one runs.
                                // The new timer allows 120000 ms, polled every 500 ms.
                                wifiTimer?.let {
                                    it.interrupt()
                                    wifiTimer = null
                                }
                                wifiTimer = TimedPoller(120000L, 500L, null, AddAutoFlowAction(this, bean, 0)).also {
                                    it.start()
                                }
                            }
                            return
                        }
                        // 全部添加使用同一个WiFi
                        lastWifiName = ssid
                        lastWifiPassword = password
                        addQueue.addAll(pendingQueue)
                        for (index in addQueue) {
                            deviceAdapter.updateState(devices[index], index, AddAutoState.ADDING)
                        }
                        startNextAdd()
                    }
                    // 子设备选择网关后返回
                    Action.AUTO_RECEIVE_SELECT_GATEWAY -> {
                        Logger2.d(logTag, "subDevice select gateway back")
                        val gatewayMid = msg.data1 as String
                        val position = msg.data2 as Int
                        val bean = devices[position]
                        bean.gatewayMid = gatewayMid
                        // Keeps a position from being queued twice when the gateway selection
                        // comes back again.
                        if (!addQueue.contains(position)) {
                            addQueue.add(position)
                        }
                        deviceAdapter.updateState(bean, position, AddAutoState.ADDING)
                        startNextAdd()
                    }
                    // 取消添加
                    Action.AUTO_RECEIVE_CANCEL_ADD -> {
                        val position = msg.data1 as Int
                        val cancelBean = msg.data2 as? BleAutoDeviceBean
                        val bean = devices[position]
                        Logger2.d("BleAdapter", "AUTO_RECEIVE_CANCEL_ADD")
                        // The cancel only applies when the passed bean's mac and modCode match the
                        // device at position. A null cancelBean matches only when both of those
                        // values are null on that device.
                        if (cancelBean?.bleDeviceInfo?.mac == bean.bleDeviceInfo.mac
                            && cancelBean?.bleDeviceInfo?.modCode == bean.bleDeviceInfo.modCode) {
                            // A device that is only queued is removed from addQueue. For the
                            // device in progress, the connect timer is stopped and its link closed
                            // (the gateway controller is released, other kinds are deleted through
                            // BleService), and the next device is started.
                            if (selectedPosition == null || position != selectedPosition) {
                                if (addQueue.contains(position)) {
                                    addQueue.remove(position)
                                }
                            } else {
                                selectedPosition = null
                                connectTimer?.interrupt()
                                connectTimer = null
                                if (cancelBean != null && cancelBean.isGateWay) {
                                    bleConnection?.let { BleDeviceController.release(it) }
                                    bleConnection = null
                                } else {
                                    val event = EventMsg()
                                    event.target = "BleService"
                                    event.action = Action.BLE_EVENT_DELETE_DEVICE
                                    event.data1 = cancelBean?.bleDeviceInfo?.did
                                    EventBus.getDefault().post(event)
                                }
                                startNextAdd()
                            }
                            // Whichever of the two cases applied, the row returns to WAIT.
                            deviceAdapter.updateState(bean, position, AddAutoState.WAIT)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_auto

    /**
     * Button clicks and row actions are passed to callback objects that hold this fragment;
     * deviceAdapter must already exist when this runs.
     */
    override fun initView() {
        click.ClickUtils.setOnClick(btnBack, AddAutoDialogCallback(this,0))
        click.ClickUtils.setOnClick(btnSave, AddAutoDialogCallback(this,1))
        click.ClickUtils.setOnClick(btnAddAll, AddAutoDialogCallback(this,2))
        deviceAdapter.listener = AddAutoItemListener(this)
    }

    // 获取目标ID
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments; a missing "target" key gives
        // "".
        targetId = requireArguments().getString("target","")
    }

    // 断开正在添加的设备并释放资源
    override fun onDestroy() {
        super.onDestroy()
        // A disconnect event is sent only for the device in progress. After that, the dialog is
        // closed, the slot is cleared, the controller is released and both timers are interrupted.
        val pos = selectedPosition
        if (pos != null) {
            val bean = devices[pos]
            val event = EventMsg()
            event.target = "BleService"
            event.action = Action.BLE_EVENT_DISCONNECT_DEVICE
            event.data1 = bean.bleDeviceInfo.did
            EventBus.getDefault().post(event)
        }
        dialog?.dismiss()
        dialog = null
        selectedPosition = null
        bleConnection?.let { BleDeviceController.release(it) }
        bleConnection = null
        wifiTimer?.interrupt()
        wifiTimer = null
        connectTimer?.interrupt()
        connectTimer = null
    }

    // 显示动画
    override fun onResume() {
        super.onResume()
        // Points the presenter's view back at this fragment on every resume.
        presenter.view = this
        // The spinner is restarted only while an add is in progress; updateCountText then
        // refreshes the count for the current state.
        if (selectedPosition != null) {
            ivWait.startAnimation(addAnimation)
        }
        updateCountText()
    }


    override fun initData() {
        presenter = AddAutoDevicePresenter()
        presenter.view = this
        // Views
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        tvAllDeviceNum = requireView().findViewById(R.id.tv_all_device_num)
        tvAllDeviceHint = requireView().findViewById(R.id.tv_all_device_hint)
        ivWait = requireView().findViewById(R.id.iv_wait)
        btnAddAll = requireView().findViewById(R.id.btn_add_all)
        lvDevice = requireView().findViewById(R.id.lv_device)
        // Styling
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        ViewUtils.applyLevel4TitleFont(tvAllDeviceNum)
        ViewUtils.applyLevel4TitleFont(tvAllDeviceHint)
        ViewUtils.applyAuxiliaryIcon(ivWait)
        ViewUtils.applyLevel4TitleFont(btnAddAll)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        // 正在添加的设备
        tvAllDeviceHint.text = LocaleText.getText(StringKey.AUTO_PAIRING_DEVICE_BEING_ADDED)
        // The adapter receives the devices list itself, and found devices are added to its items
        // alongside devices.
        deviceAdapter = AddAutoMainDeviceAdapter(hostContext, devices)
        lvDevice.adapter = deviceAdapter

        // Turns 3600000 degrees over 10000000 ms, which is 0.36 degrees per ms, or one full turn
        // each second, pivoting on the view's centre and repeating without end.
        addAnimation = RotateAnimation(0f, 3600000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        with(addAnimation) {
            duration = 10000000L
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }

        val btnText = SpannableStringBuilder(LocaleText.getText(StringKey.AUTO_PAIRING_ADD_ALL))
        // 整段文字使用ThemeColorSpan（1.0f）
        btnText.setSpan(ThemeColorSpan(1.0f),0, btnText.length, 0)
        btnAddAll.text = btnText

        if (targetId.isNotEmpty()){
            val event = EventMsg()
            event.target = targetId
            event.action = Action.BLE_RECEIVER_ALL_FOUND_DEVICE
            event.data1 = logTag
            EventBus.getDefault().post(event)
        }
        // Colour used by onKeyDown for the confirm button of the exit prompt.
        buttonColor = hostContext.getColor(R.color.custom_secondary)
    }

    // 下一项添加
    fun startNextAdd() {
        // wifiList is emptied on every call, even when nothing is dequeued.
        wifiList.clear()
        synchronized(addQueue) {
            // A device starts only while the slot is free. The head of addQueue becomes
            // selectedPosition (first in, first out), and the rest wait.
            if (addQueue.size > 0 && selectedPosition == null) {
                val idx = addQueue[0]
                selectedPosition = idx
                if (addQueue.isNotEmpty()) {
                    addQueue.removeAt(0)
                }
                val bean = devices[idx]
                if (bean.isGateWay) {
                    // A controller left from an earlier gateway is released first, so the next
                    // gateway always gets a fresh one.
                    bleConnection?.let { BleDeviceController.release(it) }
                    bleConnection = null
                    if (bleConnection == null) {
                        // Gateways connect directly through a new BleDeviceController whose
                        // callback wraps this fragment; other kinds ask BleService to connect by
                        // did.
                        val connection = BleDeviceController(null, bean.bleDeviceInfo.supportWIFIReport)
                        bleConnection = connection
                        connection.callback = ObjectWrapper(this, 6)
                        connection.connect(bean.bleDeviceInfo.bleDevice)
                        bean.connectFlag = 0
                        // When AppUtils.isXiaomiDevice is true, an AddAutoTask on the bean is
                        // posted to run 5000 ms later on the main looper.
                        if (AppUtils.isXiaomiDevice) {
                            Handler(Looper.getMainLooper())
                                .postDelayed(AddAutoTask(this, bean,1),5000L)
                        }
                    }
                } else {
                    val event = EventBus.getDefault()
                    event.post(
                        EventMsg().apply {
                            target = "BleService"
                            action = Action.BLE_EVENT_CONNECT_DEVICE
                            data1 = bean.bleDeviceInfo.did
                        }
                    )
                }
                // errorCode 2 together with ADDING20 marks the connect phase; the spinner is shown
                // at the same time.
                bean.errorCode = 2
                deviceAdapter.updateState(bean, selectedPosition!!, AddAutoState.ADDING20)
                ivWait.visibility = View.VISIBLE
                ivWait.startAnimation(addAnimation)
                connectTimer?.interrupt()
                connectTimer = null
                // The connect window is 35000 ms when that same flag is true and 20000 ms
                // otherwise, polled every 500 ms. The disconnect branch reconnects only while this
                // timer is alive.
                val timeout = if (AppUtils.isXiaomiDevice) 35000L else 20000L
                val pollTimer = TimedPoller(timeout, 500L,null,FirmwareTask(this,14)).also {
                    connectTimer = it
                }
                pollTimer.start()
                // Only non-gateway devices get a 90000 ms timer at this point. Gateways get their
                // 120000 ms timer when their Wi-Fi info arrives.
                if (!bean.isGateWay) {
                    wifiTimer?.interrupt()
                    wifiTimer = TimedPoller(90000L, 500L,null,AddAutoFlowAction(this,bean,1))
                    wifiTimer?.start()
                }
            } else if (addQueue.isEmpty() && selectedPosition == null) {
                ivWait.clearAnimation()
                ivWait.visibility = View.GONE
                wifiTimer?.interrupt()
                wifiTimer = null
                val event = EventMsg()
                event.target = "BleService"
                event.action = Action.BLE_EVENT_START_SCAN
                event.data3 = ScanState.Unpaired
                EventBus.getDefault().post(
                    event
                )
            }
            updateCountText()
        }
    }


    fun onSubDeviceAdded(deviceBean: BleAutoDeviceBean) {
        // State changes go to the list's bean at selectedPosition; the argument only supplies mid,
        // addr and did.
        val pos = selectedPosition ?: return
        val bean = devices[pos]
        // A direct gateway completes here with errorCode 1 and ADD_SUC, and the slot is freed.
        if (bean.isDirectGateWay) {
            bean.errorCode = 1
            bean.mid = deviceBean.mid
            bean.waitReportWater = false
            deviceAdapter.updateState(bean, selectedPosition!!, AddAutoState.ADD_SUC)
            selectedPosition = null
            // 统计有几个添加成功
            val list = arrayListOf<BleAutoDeviceBean>()
            for (d in devices) {
                if (d.errorCode == 1) {
                    list.add(d)
                }
            }
            // The count includes this device. Example: the first success is initialised as
            // CONNECTED, while a second or later one is disconnected.
            if (list.size > 1) {
                val event = EventMsg()
                event.target = "BleService"
                event.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                event.data1 = deviceBean.bleDeviceInfo.did
                EventBus.getDefault().post(event)
            } else {
                val event = EventMsg()
                event.target = "BleService"
                event.action = Action.BLE_EVENT_INIT_DEVICE
                event.data1 = deviceBean.bleDeviceInfo.did
                event.data2 = BleDeviceInfo.BleDeviceConnState.CONNECTED
                EventBus.getDefault().post(event)
            }
            val mainDevice = Business.getMainDevice(bean.mid)
            val bundle = Bundle().apply {
                putString("MID", bean.mid)
                putBoolean("new_device", true)
            }
            val activity = AppUtils.getBaseActivity(this)
            // The device page opens, and this page finishes, only when both the activity and the
            // main-device record exist.
            if (activity != null && mainDevice != null) {
                AppUtils.openDeviceByMid(activity, bean.mid, mainDevice.modelCode, bundle)
                AppUtils.getBaseActivity(this)?.finish()
            }
        } else {
            // Other kinds keep mid and addr and wait at errorCode 6 until UPDATE_HOME_FRAGMENT
            // finds the sub-device in Business.
            bean.mid = deviceBean.mid
            bean.addr = deviceBean.addr
            bean.errorCode = 6
        }
    }

    // 展示添加失败
    fun showAddFailedDialog(bean: BleAutoDeviceBean) {
        // The request is shown only while a device is in progress.
        if (selectedPosition != null) {
            DialogRequestHelper.showRequest(hostContext, AddAutoActionCallback(this,bean,0))
        }
    }

    fun disconnectSingleDevice() {
        val success = devices.filter { it.errorCode == 1 }
        // Acts only when exactly one device has succeeded.
        if (success.size == 1) {
            // 添加到网关的子设备不断开
            val item = success[0]
            // The condition reduces to: the device was not added to a gateway, or it was added
            // without a gatewayMid recorded.
            if (!item.isAddGateway || (item.isAddGateway && item.gatewayMid.isEmpty())) {
                val event = EventMsg()
                event.target = "BleService"
                event.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                event.data1 = item.bleDeviceInfo.did
                EventBus.getDefault().post(event)
            }
        }
    }

    // The device's report is over, so nothing waits on it any more.
    override fun onAttributeReported(did: String) {
        devices.firstOrNull { it.bleDeviceInfo.did == did }?.waitReportWater = false
    }

    fun onDeviceLost(did: String) {
        // Ignored unless a device is in progress and the did belongs to that device.
        val pos = selectedPosition ?: return
        val bean = devices[pos]
        if (bean.bleDeviceInfo.did == did) {
            showAddFailedDialog(bean)
        }
    }

    fun removeDevice(bean: BleAutoDeviceBean) {
        // The link is closed the same way as in a cancel: the gateway controller is released,
        // other kinds are deleted through BleService.
        if (bean.isGateWay) {
            bleConnection?.let { BleDeviceController.release(it) }
            bleConnection = null
        } else {
            val event = EventMsg()
            event.target = "BleService"
            event.action = Action.BLE_EVENT_DELETE_DEVICE
            event.data1 = bean.bleDeviceInfo.did
            EventBus.getDefault().post(event)
        }
        // When a device is in progress, code 3 and the passed bean's message are copied onto the
        // device at selectedPosition. The row is set to ADD_FAIL, and the queue advances.
        if (selectedPosition != null) {
            bean.errorCode = 3
            devices[selectedPosition!!].errorCode = bean.errorCode
            devices[selectedPosition!!].errorMsg = bean.errorMsg
            deviceAdapter.updateState(bean, selectedPosition!!, AddAutoState.ADD_FAIL)
            selectedPosition = null
            startNextAdd()
        }
    }

}
