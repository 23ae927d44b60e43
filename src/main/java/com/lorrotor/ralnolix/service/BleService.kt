package com.lorrotor.ralnolix.service

import app.device.hcs008frf.TimerThread
import app.dispatch4.CallableRunnable
import app.database.DeviceEventTask
import k.e_2
import app.mvp.ViewRef as LoadingView
import ble.BleManager
import app.device2.ProductModels
import app.device2.EventTypes
import app.database.DeviceDbManager
import app.database.DeviceFlowLambda
import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Build
import android.os.IBinder
import control.ControlCallback
import app.dispatch9.StatusCache
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DParam
import com.lorrotor.ralnolix.bean.DeviceAttribute
import com.lorrotor.ralnolix.bean.DpDeviceStatus
import com.lorrotor.ralnolix.bean.DpStatusCode
import com.lorrotor.ralnolix.bean.RecDeviceStatus
import com.lorrotor.ralnolix.bean.T4Date
import app.ralnolix.callbacks.UpgradeProgressHelper
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.MainActivity
import app.device3.BleActionHandler
import app.device3.BleDeviceSession as BleParamsRequester
import app.callback.Callback2
import app.util2.AppUtils
import app.util2.BleErrorCode
import app.util2.DialogDismissListener
import app.util2.CallbackRunnable
import app.util2.CommandCode
import app.util2.DeviceHistoryReader
import app.util2.BleConnectController as DeviceParamsReader
import app.util2.DpCodec
import app.util2.EventConsumer
import app.util2.FileUtils
import app.util2.GlobalModelCache
import app.util2.LocationPermissionCheck
import app.util2.Logger2
import app.util2.Preference
import app.util2.TimedPoller
import app.ble2.BleStatusCallback
import app.ble2.BleDataHandler
import app.ble2.BleHistoryUploadCallback
import handler.BleScanState
import app.ble2.BleSearchEventHandler
import app.ble2.BleScanCallback
import app.ble2.ActionDispatcher as DeviceSavedCallback
import app.ble2.EventMsgQueue
import app.ble2.EventSubmitter
import app.ble2.WaitMsg
import g3.EventIdleTimer
import java.io.File
import kotlin.math.abs
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Background service that manages the BLE device connections and handles the BLE messages sent over EventBus.
 */
class BleService : Service(), Runnable {
    var eventThreadDelegate: TimedPoller? = null
    /**
     * Assigned in onCreate before the EventBus registration and before the run thread starts, so
     * message handlers and run() can use it.
     */
    lateinit var bluetoothManager: BleManager
    /**
     * Started once in onCreate; restartEventThread starts it again on a new Thread whenever its
     * submitting flag is false, so newly stored events get picked up.
     */
    lateinit var eventThread: EventSubmitter
    /**
     * Runs on its own thread from onCreate with the same API client as the event submitter.
     */
    lateinit var bleSensorUpdaloadRecordThread: CallableRunnable
    /**
     * Device that a delayed BLE_EVENT_DISCONNECT_DEVICE will act on. The timer reads this field
     * when it fires, so CONNECT and REFRESH set it to null to make a pending timer do nothing.
     */
    var connectingInfo: BleDeviceInfo? = null
    /**
     * Holds the pending delayed-disconnect timer; connect and refresh interrupt it, and a new
     * delayed disconnect replaces it.
     */
    var timeoutThread: TimerThread? = null
    /**
     * Reset to 0 on the first send of BLE_EVENT_DELETE_DEVICE, but not when that message is resent
     * from waitMsgs.
     */
    var retryCount = 0
    /**
     * Loop flag for run(); set by onDestroy, and also set when the run thread is interrupted out
     * of its sleep.
     */
    var stopped = false
    var runThread: Thread? = null
    /**
     * Created lazily at the STATE step of BLE_EVENT_INIT_DEVICE and reset on home switch, logout
     * or forced offline; specialRecorder is handled the same way for bz501B devices.
     */
    var sensorRecorder: DeviceHistoryReader? = null
    var specialRecorder: DeviceHistoryReader? = null

    val tag = "BleService"
    /**
     * Built once, when the service object is constructed, from the token Business holds at that
     * moment; every HTTP call in this class goes through it.
     */
    val apiClient: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    val bleHelper = e_2()

    /**
     * Lock for the waiting messages and the data sending
     */
    val waitMsgLock = Any()
    val deviceLock = Any()
    /**
     * Cleared by startScan, by the run loop while Bluetooth is off, and by the teardown paths in
     * handleMessage.
     */
    val pendingScanDids = arrayListOf<String>()

    /**
     * Existing Devices
     */
    val connectedDevices = arrayListOf<BleDeviceInfo>()

    /**
     * Devices found by the scan
     */
    val connectingDevices = arrayListOf<BleDeviceInfo>()

    /**
     * DIDs that need to be connected after they were scanned
     */
    val pendingConnectDids = arrayListOf<String>()
    /**
     * Messages waiting for a device reply, guarded by waitMsgLock. SEND_MSG, SEND_CONTROL,
     * SEND_CONTROL_RN, DELETE_DEVICE, SEND_PARAM and READ_HISTORY add one on their first send
     * only.
     */
    val waitMsgs = arrayListOf<WaitMsg>()

    /**
     * Send schedule
     */
    val sendQueues = arrayListOf<EventMsgQueue>()

    /**
     * scan state
     */
    var scanState = BleScanState.List

    /**
     * DIDs accepted while the scan was started by a connection
     */
    val scanFilterDids = arrayListOf<String>()

    /**
     * At most one handler per did: BLE_EVENT_SEND_PARAM stores it, a later request for the same
     * did replaces it, and dispatchWaitCallback removes it after running it.
     */
    val resultCallbacks = HashMap<String, BleActionHandler>()

    /**
     * BLE_EVENT_SEND_UPGRADE stores the listener before its connection and file checks, so an
     * entry exists even when the upgrade notice is never sent.
     */
    val firmwareListeners = HashMap<String, UpgradeProgressHelper>()

    /**
     * Notify disconnections and reconnections only
     */
    val notifier = EventIdleTimer().apply {
        // Configured in place with a tag, a did and its own lock object; handleMessage resets it
        // on home switch, logout or forced offline, and on connect when its did matches and
        // MainActivity is not on top.
        this.tag = EventIdleTimer::class.java.simpleName
        this.did = ""
        this.lock = Any()
    }

    val pendingStatusMap = HashMap<String, String>()

    /**
     * Bluetooth state callback
     */
    val bluetoothStateListener = BleSearchEventHandler(this)

    /**
     * low energy Bluetooth callback
     */
    val bluetoothListener = BleScanCallback(this)

    /**
     * Registered with BleManager in onCreate and removed in onDestroy, together with the scan and
     * state listeners.
     */
    val connectionListener = BleDataHandler(this)

    /** Posts BLE_EVENT_REFRESH_DEVICE for a did whose broadcast flags new state (used by BleScanCallback). */
    val deviceRefresher = DeviceRefresher()

    /**
     * Nested, not inner, so it has no reference to the service; it only posts a message addressed
     * to target BleService with the did in data1, through the companion's postEventToBus.
     */
    class DeviceRefresher {
        fun refresh(did: String) {
            val msg = EventMsg()
            msg.target = "BleService"
            msg.action = Action.BLE_EVENT_REFRESH_DEVICE
            msg.data1 = did
            postEventToBus(msg)
        }
    }

    companion object {
        /** Read by EventConsumer (Java) before it runs the BLE result callbacks, so this class is initialised first. */
        @JvmField
        val PROPERTIES: Array<kotlin.reflect.KProperty<*>> = emptyArray()

        /**
         * Formats a T4Date as year-month-dayThour:minute:second plus a signed hour:minute offset.
         * Every field except the year is padded to two digits, for example month 3, day 7 and
         * 9:05:00 give "-03-07T09:05:00".
         */
        @JvmStatic
        fun formatTimestamp(date: T4Date): String {
            var dateStr = date.year.toString()
            dateStr += "-"
            dateStr += if (date.month < 10) {
                "0" + date.month
            } else {
                date.month
            }
            dateStr += "-"
            dateStr += if (date.date < 10) {
                "0" + date.date
            } else {
                date.date
            }
            dateStr += "T"
            dateStr += if (date.hour < 10) {
                "0" + date.hour
            } else {
                date.hour
            }
            dateStr += ":"
            dateStr += if (date.minute < 10) {
                "0" + date.minute
            } else {
                date.minute
            }
            dateStr += ":"
            dateStr += if (date.second < 10) {
                "0" + date.second
            } else {
                date.second
            }
            // The offset is in minutes (it is split with /60 and %60 below) and is 0 when no home
            // is set.
            var offset = Business.mHome?.zoneOffset ?: 0

            // On a daylight-saving date, AppUtils.timeZoneOffset is added to the home offset
            // before formatting.
            if (AppUtils.isDaylightSavingDate(java.util.Date(date.timeStampInMillis))) {
                offset += AppUtils.timeZoneOffset
            }
            // The sign is picked before abs(): an offset of 0 prints as "+".
            var timeStr = if (offset >= 0) {
                "+"
            } else {
                "-"
            }
            offset = abs(offset)
            // Worked example: 480 gives hours 8 and minutes 0, so "+08:00"; -330 gives "-", then
            // 330/60 = 5 and 330%60 = 30, so "-05:30".
            val hours = offset / 60
            val minutes = offset % 60
            timeStr = dateStr + timeStr
            timeStr = if (hours < 10) {
                timeStr + "0" + hours
            } else {
                timeStr + hours
            }
            timeStr += ":"
            timeStr = if (minutes < 10) {
                timeStr + "0" + minutes
            } else {
                timeStr + minutes
            }
            return timeStr
        }

        @JvmStatic
        fun postEventToBus(msg: EventMsg) {
            EventBus.getDefault().post(msg)
        }

        /**
         * Broadcasts (mode "multi") that the device with this did is disconnected.
         */
        @JvmStatic
        fun postDisconnected(did: String) {
            val msg = EventMsg()
            msg.mode = "multi"
            msg.action = Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC
            msg.data1 = did
            postEventToBus(msg)
        }

        /**
         * Broadcast form with no did; used for Bluetooth state notices such as
         * BLE_RECEIVER_BLUETOOTH_STATE.
         */
        @JvmStatic
        fun postEventToBus(action: Action) {
            val msg = EventMsg()
            msg.mode = "multi"
            msg.action = action
            EventBus.getDefault().post(msg)
        }

        /**
         * Targets listeners keyed by did. handleMessage skips such messages unless their action is
         * SWITCH_HOME, APP_LOGOUT or FORCED_OFFLINE, since their target is not "BleService".
         */
        @JvmStatic
        fun postSingleAction(action: Action, did: String) {
            val msg = EventMsg()
            msg.mode = "single"
            msg.target = did
            msg.action = action
            EventBus.getDefault().post(msg)
        }

        /**
         * Writes {1, 0} to the control dp with code 0 to request the device parameters.
         * @return false if the device has no such dp
         */
        @JvmStatic
        fun sendParamsRequest(info: BleDeviceInfo): Boolean {
            // Finds the first dp in the device's model with dpType 2 and dpCode 0, then posts a
            // BLE_EVENT_SEND_CONTROL carrying only that dp, so the write goes through the normal
            // control path in handleMessage.
            val appDevice = info.appDevice
            if (appDevice != null) {
                val model = GlobalModelCache.findModel(appDevice.modelCode)
                if (!model?.dpList.isNullOrEmpty()) {
                    var dpId = 0
                    for (dpModel in model!!.dpList!!) {
                        // control dp (type 2) with code 0
                        if (dpModel.dpType == 2 && dpModel.dpCode == 0) {
                            dpId = dpModel.dpId
                            break
                        }
                    }
                    // dpId 0 means no matching dp was found, so a model whose control dp has id 0
                    // counts as having none.
                    if (dpId == 0) {
                        return false
                    }
                    val list = ArrayList<DpDeviceStatus>()
                    val status = DpDeviceStatus()
                    status.dpId = dpId
                    // {1, 0} requests the parameters; sendStatusRequest writes {0, 0} to the same
                    // dp to request the status.
                    status.typeValue = byteArrayOf(1, 0)
                    list.add(status)
                    val msg = EventMsg()
                    msg.target = "BleService"
                    msg.action = Action.BLE_EVENT_SEND_CONTROL
                    msg.data1 = info.did
                    msg.data2 = list
                    postEventToBus(msg)
                    // true only means the request was posted on the bus; any reply arrives later
                    // through other handlers.
                    return true
                }
            }
            return false
        }
    }

    /**
     * Stores the control sent to a device as a device event and restarts the event upload.
     */
    fun recordControlEvent(msg: EventMsg) {
        // Looks up the app device and its model first; a missing device or an empty dp list
        // reports BLE_RECEIVER_NOT_SUB_DEVICE to listeners of this did and stores nothing.
        val did = msg.data1 as String
        val appDevice = BleDeviceInfo.getAppDeviceByDid(did)
        if (appDevice == null) {
            postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
            return
        }
        val model = GlobalModelCache.findModel(appDevice.modelCode)
        if (model?.dpList.isNullOrEmpty()) {
            postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
            return
        }
        // For the hex-string control path, the caller supplies a ready event in data4 and sets
        // data3 to true to have it recorded; only the time is filled in here. With data3 false or
        // no event, nothing is stored.
        if (msg.action == Action.BLE_EVENT_SEND_CONTROL_RN) {
            if (msg.data3 as Boolean) {
                val time = formatTimestamp(T4Date.getT4DateCurrentTimeWithSecond())
                val event = msg.data4 as BleDeviceEventBean?
                if (event != null) {
                    event.time = time
                    DeviceDbManager.getInstance(this).dbExecutor.submit(DeviceEventTask(event, 15)).get()
                    restartEventThread()
                    return
                }
            }
        } else if (msg.data2 != null) {
            // For the dp-list path, each status with a value is matched against the control dps
            // (type 2) with the same dpId, leaving out the dp with code 0, which is used for the
            // parameter and status requests.
            for (item in msg.data2 as List<*>) {
                val status = item as DpDeviceStatus
                if (status.typeValue == null) {
                    continue
                }
                for (dpModel in model!!.dpList!!) {
                    if (dpModel.dpId != status.dpId || dpModel.dpType != 2 || dpModel.dpCode == 0) {
                        continue
                    }
                    val dpCode = dpModel.dpCode
                    var port = 1
                    var event: BleDeviceEventBean? = null
                    // Only control codes 1 and 7 produce an event; other codes are matched but
                    // nothing is recorded.
                    if (dpCode == 1 || dpCode == 7) {
                        val typeValue = status.typeValue
                        // The value is taken from the first two bytes of typeValue and printed as
                        // hex with %02X.
                        val value: Int? = if (typeValue != null) {
                            ((typeValue[1].toInt() and 255) shl 4) or (typeValue[0].toInt() and 255)
                        } else {
                            null
                        }
                        // The param text is the value in hex, then the UID length as two hex
                        // digits, then the UID itself; a six-character UID adds "06" followed by
                        // those six characters.
                        var param = String.format("%02X", value) +
                                String.format("%02X", Business.UID.length) + Business.UID
                        if (dpModel.dpCode == 7) {
                            val typeValue = status.typeValue
                            if (typeValue != null && typeValue.size > 4) {
                                // For code 7, "04" and bytes 2 and 3 in hex are added, but only
                                // when the value has more than four bytes.
                                param += String.format("%02X", 4) + String.format("%02X", typeValue[2]) +
                                        String.format("%02X", typeValue[3])
                            }
                        } else {
                            // For code 1 the port becomes a bit mask, with shl taking dpPort - 1
                            // as its shift: dpPort 3 gives 1 shl 2 = 4, so "0204" is added. Ports
                            // of 8 and above add no mask, but the event still carries the port.
                            if (dpModel.dpPort < 8) {
                                val portMask = 1 shl dpModel.dpPort - 1
                                param += String.format("%02X", 2) + String.format("%02X", portMask)
                            }
                            port = dpModel.dpPort
                        }
                        // The event is stamped with the current time, event code 3 and the port
                        // (the dp's port for code 1, 1 for code 7), and its param text starts with
                        // "#".
                        val time = formatTimestamp(T4Date.getT4DateCurrentTimeWithSecond())
                        val hid = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.currentHomeId(Business)
                        event = BleDeviceEventBean(0, hid, appDevice.mid!!, appDevice.did!!, appDevice.sid,
                            appDevice.addr, 3, time, port, "#$param")
                    }
                    if (event != null) {
                        // The insert is awaited with get() before the submitter restarts, in the
                        // same store-then-restart order used by handleReceiveEvent.
                        DeviceDbManager.getInstance(this).dbExecutor.submit(DeviceEventTask(event, 15)).get()
                        restartEventThread()
                    }
                }
            }
        }
    }

    /**
     * While the scan was started by a connection, only the devices in [scanFilterDids] are accepted.
     */
    fun isScanTarget(info: BleDeviceInfo): Boolean {
        // An empty scanFilterDids in ConnectScan mode rejects every device, while any other scan
        // state accepts all devices.
        if (scanState == BleScanState.ConnectScan) {
            for (did in scanFilterDids) {
                if (info.did == did) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * The whole list is scanned and the last matching entry wins; the search runs under the
     * connectedDevices monitor.
     */
    fun findDeviceByMac(mac: String?): BleDeviceInfo? {
        var info: BleDeviceInfo? = null
        synchronized(connectedDevices) {
            for (device in connectedDevices) {
                if (device.bleDevice.bluetoothDevice.address == mac) {
                    info = device
                }
            }
        }
        return info
    }

    /**
     * Parses an event reported by the device:
     * eNo(1) port(1) eventCode(1) time(4) paramLength(1) param(paramLength)
     */
    fun handleReceiveEvent(info: BleDeviceInfo, data: ByteArray): Boolean {
        // Returns false only when the data has 7 bytes or fewer, or the device has no app device.
        // Every other case returns true, including a bad length, a filtered event and a duplicate,
        // so the caller sees the data as consumed.
        if (data.size > 7) {
            val eventNo = AppUtils.bytesToLong(byteArrayOf(data[0])).toInt()
            val port = AppUtils.bytesToLong(byteArrayOf(data[1])).toInt()
            val eventCode = AppUtils.bytesToLong(byteArrayOf(data[2])).toInt()
            // Bytes 3 to 6 are converted by AppUtils.bytesToLong into seconds and then into a
            // T4Date for the timestamp.
            val seconds = AppUtils.bytesToLong(byteArrayOf(data[3], data[4], data[5], data[6]))
            val time = formatTimestamp(T4Date.getT4DateByParam(seconds))
            // Byte 7 must equal the number of bytes after it: 10 bytes with byte 7 equal to 2 give
            // a 2-byte param, while byte 7 equal to 3 logs an error and stops here.
            if (AppUtils.bytesToLong(byteArrayOf(data[7])).toInt() != data.size - 8) {
                Logger2.logDebug(tag, "handleReceiveEvent data err")
                return true
            }
            val paramLength = data.size - 8
            val paramBytes = ByteArray(paramLength)
            System.arraycopy(data, 8, paramBytes, 0, paramLength)
            // Each param byte is turned into text by DialogDismissListener(6), the pieces are
            // joined, and "#" is put in front.
            val param = "#" + paramBytes.joinToString("") { DialogDismissListener(6).invoke(it) as String }
            val appDevice = info.appDevice
            if (appDevice != null) {
                val hid = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.currentHomeId(Business)
                val event = BleDeviceEventBean(eventNo, hid, appDevice.mid, appDevice.did, appDevice.sid,
                    appDevice.addr, eventCode, time, port, param)
                // Only non-NORMAL events are filtered: they are dropped for HCS701B, and for
                // HCS596WB on the matching panel they need a usable wifiParam of the main device.
                if (eventCode != EventTypes.NORMAL.code) {
                    if (appDevice.pCode == ProductModels.HCS701B.pCode) {
                        Logger2.logDebug(tag, "handleReceiveEvent 701 lost")
                        return true
                    }
                    val wifiModel = ProductModels.HCS596WB
                    if (appDevice.pCode == wifiModel.pCode) {
                        val deviceModel = GlobalModelCache.findModel(appDevice.modelCode)
                        if (deviceModel != null && wifiModel.panelId == deviceModel.panelId) {
                            val wifiParam = Business.getMainDevice(appDevice.mid)?.wifiParam
                            if (wifiParam.isNullOrEmpty()) {
                                Logger2.logDebug(tag, "handleReceiveEvent 596 wifiParam null")
                                return true
                            }
                            // wifiParam is read as hex pairs, and a trailing odd character is
                            // ignored. The event is kept only when the first byte is at least 1,
                            // so "00..." and "80..." (which becomes -128 as a signed byte) both
                            // drop it.
                            val length = wifiParam.length / 2
                            val bytes = ByteArray(length)
                            for (i in 0 until length) {
                                val index = i * 2
                                bytes[i] = (wifiParam.substring(index, index + 2).toInt(16) and 0xff).toByte()
                            }
                            if (length == 0 || bytes[0] < 1) {
                                Logger2.logDebug(tag, "handleReceiveEvent 596 lost, wifiParam=$wifiParam")
                                return true
                            }
                        }
                    }
                }
                // Only the most recent event per did is remembered, through the Preference
                // delegate, so an immediate repeat is skipped but the sequence A, B, A stores all
                // three.
                val key = "ble_sub_device_event_" + appDevice.did!!
                var lastSubDevice: String by Preference(key, "")
                val newEvent = "${eventNo}_${port}_${eventCode}_${time}_$param"
                Logger2.logDebug(tag, "handleReceiveEvent lastEvent=$lastSubDevice, newEvent=$newEvent")
                if (newEvent != lastSubDevice) {
                    Logger2.logDebug(tag, "handleReceiveEvent the new event,eNo_port_eventCode_time_param=$newEvent")
                    lastSubDevice = newEvent
                    // Stored before the submitter starts: else it may read no event and leave this one for the next.
                    DeviceDbManager.getInstance(this).dbExecutor.submit(DeviceEventTask(event, 15)).get()
                    restartEventThread()
                    return true
                }
                return true
            }
        }
        return false
    }

    fun reportAttribute(info: BleDeviceInfo, attributes: ArrayList<DeviceAttribute>, callback: () -> Unit) {
        // Builds a JSON body with hid, mid, addr and one entry per attribute dp (type 3), then
        // sends it only when some value differs from the device's current attributeKv.
        val appDevice = info.appDevice ?: return
        val json = JSONObject()
        json.put("hid", Business.mHome?.hid)
        json.put("mid", appDevice.mid)
        json.put("addr", appDevice.addr)
        val dps = JSONArray()
        val model = GlobalModelCache.findModel(appDevice.modelCode)
        val dpList = model?.dpList
        var changed = false
        if (dpList != null) {
            // attribute dps (type 3)
            val attributeDps = dpList.filter { it.dpType == 3 }
            for (dpModel in attributeDps) {
                val oldAttribute = appDevice.attributeKv?.firstOrNull { it.dp_id == dpModel.dpId.toString() }
                val newAttribute = attributes.firstOrNull { it.dp_id == dpModel.dpId.toString() }
                val dp = JSONObject()
                dp.put("dp_id", dpModel.dpId)
                // A dp missing from the new attributes is still sent, with an empty string as its
                // value.
                dp.put("value", newAttribute?.value ?: "")
                dps.put(dp)
                // A dp missing from both the old and the new attributes compares null with null
                // and does not count as a change.
                if (oldAttribute?.value != newAttribute?.value) {
                    changed = true
                }
            }
        }
        if (!changed) {
            Logger2.logDebug(tag, "reportAttribute no device attribute change")
            return
        }
        json.put("dps", dps)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The response goes to the two EventConsumer objects; the caller's callback is handed,
        // with this service, to the second one.
        apiClient.reportBleAttribute(body).configuration().subscribe(
            EventConsumer(15, DeviceFlowLambda(appDevice, attributes, this, info, 11)),
            EventConsumer(16, com.swmansion.rnscreens.RequestResultHandler(28, this, callback))
        )
    }

    /**
     * Posts a BLE_EVENT_CONNECT_DEVICE for did, so the reconnect runs through the same path as a
     * user-started connect.
     */
    fun reconnectDevice(did: String) {
        val msg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_CONNECT_DEVICE
        msg.data3 = BleScanState.ConnectScan
        // data4 = 1 makes the connect handler skip pausing the sensor and record direct-connection
        // utilities.
        msg.data4 = 1
        msg.data1 = did
        EventBus.getDefault().post(msg)
    }

    fun specialDisconnected(info: BleDeviceInfo) {
        // Marks the stored status as disconnected without reading the device. When the status has
        // the "XY#..." form and X > 0, only X is replaced with 2: "31#abc" becomes "21#abc".
        val appDevice = info.appDevice ?: return
        val statusParams = appDevice.statusParams ?: ""
        Logger2.logDebug(tag, "specialDisconnected old statusParams=$statusParams")
        if (statusParams.indexOf("#") == 2) {
            if (statusParams.substring(0, 1).toInt() > 0) {
                val status = "2" + statusParams.substring(1)
                // addr 0 is the main device, whose status is kept per main device; any other addr
                // writes the sub-device status. Both times are the local clock plus apiTimeDiff
                // scaled by 1000.
                if (appDevice.addr == 0) {
                    Business.updateDPMainDeviceStatus(appDevice.mid, status,
                        Business.apiTimeDiff * 1000 + System.currentTimeMillis())
                } else {
                    Business.setSubDeviceStatus(appDevice.mid, appDevice.addr, status,
                        System.currentTimeMillis() + Business.apiTimeDiff * 1000, 0L)
                }
                val msg = EventMsg()
                msg.mode = "multi"
                msg.action = Action.UPDATE_STATUS_CHANGE
                postEventToBus(msg)
                Logger2.logDebug(tag, "specialDisconnected new status=$status")
                return
            }
            // Any other status is rebuilt by updateData with no fresh data, which writes the "01#"
            // prefix.
            updateData(null, info, false)
            return
        }
        updateData(null, info, false)
    }

    fun updateMainDeviceInfo(info: BleDeviceInfo) {
        // Makes the main device's mac1 equal the current BLE address and soft1Ver equal the
        // reported software version, then sends mid, mac1 and soft1Ver to the server on every
        // call, even when nothing changed.
        val mainDevice = Business.getMainDeviceByDid(info.did!!) ?: return
        val mac1 = mainDevice.mac1
        if (mac1.isNullOrEmpty() || mainDevice.mac1 != info.bleDevice.bluetoothDevice.address) {
            mainDevice.mac1 = info.bleDevice.bluetoothDevice.address
        }
        if (info.softwareVer.toString() != mainDevice.soft1Ver) {
            mainDevice.soft1Ver = info.softwareVer.toString()
        }
        val address = info.bleDevice.bluetoothDevice.address
        if (address != mainDevice.mac1) {
            mainDevice.mac1 = address
        }
        val json = JSONObject()
        json.put("mid", mainDevice.mid)
        json.put("mac1", mainDevice.mac1)
        json.put("soft1Ver", mainDevice.soft1Ver)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The response is handled by the two EventConsumer objects; DeviceSavedCallback gets the
        // updated main device.
        apiClient.setDevice(body).configuration().subscribe(
            EventConsumer(21, DeviceSavedCallback(0, this, mainDevice)),
            EventConsumer(22, BleStatusCallback(this, 3))
        )
    }

    fun updateSubDeviceInfo(info: BleDeviceInfo) {
        // Same steps as updateMainDeviceInfo for the sub device, except that sid, mid, mac,
        // softVer and the stored param are sent.
        val subDevice = Business.getBleSubDevice(info.did!!) ?: return
        val mac = subDevice.mac
        if (mac.isNullOrEmpty()) {
            subDevice.mac = info.bleDevice.bluetoothDevice.address
        }
        if (info.softwareVer.toString() != subDevice.softVer) {
            subDevice.softVer = info.softwareVer.toString()
        }
        val address = info.bleDevice.bluetoothDevice.address
        if (address != subDevice.mac) {
            subDevice.mac = address
        }
        val json = JSONObject()
        json.put("sid", subDevice.sid)
        json.put("mid", subDevice.mid)
        json.put("mac", subDevice.mac)
        json.put("softVer", subDevice.softVer)
        json.put("param", subDevice.param)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        apiClient.setSubDevice(body).configuration().subscribe(
            EventConsumer(17, com.swmansion.rnscreens.RequestResultHandler(this, subDevice, info)),
            EventConsumer(18, BleStatusCallback(this, 0))
        )
    }

    /**
     * Check permissions and the Bluetooth state
     * @param evnetData msg
     *
     * @return
     * True if permissions are allowed and Bluetooth is turned on.
     * False if permissions or Bluetooth are not allowed, and the message
     * is reported at the same time
     */
    fun checkBluetoothState(evnetData: EventMsg, listen: Boolean = true): Boolean {
        // The permission set depends on the API level: blePermissions on Android 12 (S) and later,
        // locationPermissionsApi31 from Android 9 (P) to 11, and locationPermissions below 9.
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AppUtils.blePermissions
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AppUtils.locationPermissionsApi31
            } else {
                AppUtils.locationPermissions
            }
        if (AppUtils.hasPermissions(this, *permissions)) {
            // Below Android 12, BLE scanning also needs location services on, so
            // LocationPermissionCheck is part of the ready test there.
            if (bluetoothManager.isBluetoothEnabled &&
                (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) LocationPermissionCheck.check(this) else true)
            ) {
                return true
            } else {
                val tmpMsg = EventMsg()
                tmpMsg.mode = "multi"
                // listen picks the interactive action (BLE_RECEIVER_NO_OPEN or NO_PERMISSION) or
                // the NOTIFY variant; in both cases the original message goes in data1 so the
                // receiver can tell which request failed.
                if (listen) {
                    tmpMsg.action = Action.BLE_RECEIVER_NO_OPEN
                } else {
                    tmpMsg.action = Action.BLE_RECEIVER_NOTIFY_NO_OPEN
                }
                tmpMsg.data1 = evnetData
                postEventToBus(tmpMsg)
            }
        } else {
            if (listen) {
                val tmpMsg = EventMsg()
                tmpMsg.mode = "multi"
                tmpMsg.action = Action.BLE_RECEIVER_NO_PERMISSION
                tmpMsg.data1 = evnetData
                postEventToBus(tmpMsg)
            } else {
                val tmpMsg = EventMsg()
                tmpMsg.mode = "multi"
                tmpMsg.action = Action.BLE_RECEIVER_NOTIFY_NO_PERMISSION
                tmpMsg.data1 = evnetData
                postEventToBus(tmpMsg)
            }
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()
        // bluetoothManager is set first because the listeners, the worker threads and run() all
        // use it.
        bluetoothManager = BleManager.instance
        bluetoothManager.addStateListener(bluetoothStateListener)
        val listeners = bluetoothManager.scanListeners
        // The scan listener is added only when it is not already in the list, so the same callback
        // is never registered twice.
        if (!listeners.contains(bluetoothListener)) {
            listeners.add(bluetoothListener)
        }
        bluetoothManager.addConnectionListener(connectionListener)
        // Registration comes after all listeners are in place, so an early EventBus message
        // already finds bluetoothManager set.
        EventBus.getDefault().register(this)
        val client = apiClient
        // The event submitter, the CallableRunnable and the Bluetooth watcher (this service's
        // run()) each get their own thread.
        eventThread = EventSubmitter(this, client)
        Thread(eventThread).start()
        bleSensorUpdaloadRecordThread = CallableRunnable(this, client)
        Thread(bleSensorUpdaloadRecordThread).start()
        runThread = Thread(this)
        runThread!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(connectedDevices) {
            Logger2.logDebug(tag, "disconnectBluetooth onDestroy")
            // Disconnects a snapshot of the list under its monitor, so changes made to
            // connectedDevices while disconnect runs don't disturb the loop.
            for (device in connectedDevices.toList()) {
                bluetoothManager.disconnect(device.bleDevice)
            }
        }
        bluetoothManager.stopScan()
        // Setting stopped and then interrupting wakes run() out of its one-second sleep, so the
        // watcher ends without waiting for the next pass.
        stopped = true

        runThread?.interrupt()
        runThread = null

        // The three listener lists are cleaned up by membership checks, which mirror the
        // registrations made in onCreate.
        val connectionListeners = bluetoothManager.connectionListeners
        if (connectionListeners.contains(connectionListener)) {
            connectionListeners.remove(connectionListener)
        }
        val listeners = bluetoothManager.scanListeners
        if (listeners.contains(bluetoothListener)) {
            listeners.remove(bluetoothListener)
        }
        val stateListeners = bluetoothManager.stateListeners
        if (stateListeners.contains(bluetoothStateListener)) {
            stateListeners.remove(bluetoothStateListener)
        }
        // Unregistered last, so messages arriving during teardown can still be delivered until the
        // connections are closed.
        EventBus.getDefault().unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind; the service is only used in its started form.
        return null
    }

    /**
     * Watches the Bluetooth state once a second and drops all connections while it is off.
     */
    override fun run() {
        // openNotify holds the last state seen, so a notice is posted only when the state flips
        // rather than on every pass.
        var openNotify = false
        try {
            while (!stopped) {
                if (bluetoothManager.isBluetoothEnabled &&
                    (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) LocationPermissionCheck.check(this) else true)
                ) {
                    if (!openNotify) {
                        postEventToBus(Action.BLE_RECEIVER_BLUETOOTH_STATE)
                    }
                    openNotify = true
                } else {
                    // While Bluetooth is unusable, every pass disconnects all devices and clears
                    // the scan, pending and wait lists.
                    synchronized(connectedDevices) {
                        for (device in connectedDevices.toList()) {
                            bluetoothManager.disconnect(device.bleDevice)
                        }
                    }
                    synchronized(waitMsgLock) {
                        connectingDevices.clear()
                        pendingScanDids.clear()
                        pendingConnectDids.clear()
                        waitMsgs.clear()
                    }
                    // Stopping the scan and posting BLE_RECEIVER_NOTIFY_NO_OPEN happen only on the
                    // on-to-off change.
                    if (openNotify) {
                        bluetoothManager.stopScan()
                        postEventToBus(Action.BLE_RECEIVER_NOTIFY_NO_OPEN)
                    }
                    openNotify = false
                }
                Thread.sleep(1000L)
            }
        } catch (e: InterruptedException) {
            // Interruption, which onDestroy uses, ends the loop.
            stopped = true
        }
    }

    /**
     * Event processing of EventBus
     * @param msg EventBus data
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun dealEventMsg(msg: EventMsg) {
        // In ASYNC mode EventBus runs each call on a background pool thread, so several messages
        // can be in handleMessage at the same time; the shared lists rely on the locks inside it.
        handleMessage(msg, false)
    }

    /**
     * @param pendingMsg true when the message is sent again from [waitMsgs]
     */
    fun handleMessage(msg: EventMsg, pendingMsg: Boolean) {
        // Only "single" messages are acted on. A home switch, logout or forced offline tears
        // everything down whatever the target; any other message needs target "BleService".
        if (msg.mode == "single") {
            if (msg.action === Action.SWITCH_HOME
                || msg.action === Action.APP_LOGOUT
                || msg.action === Action.FORCED_OFFLINE
            ) {
                synchronized(connectedDevices) {
                    Logger2.logDebug(tag,
                        "disconnectBluetooth SWITCH_HOME or APP_LOGOUT or FORCED_OFFLINE"
                    )
                    for (device in connectedDevices.toList()) {
                        bluetoothManager.disconnect(device.bleDevice)
                    }
                }
                bluetoothManager.stopScan()
                connectingDevices.clear()
                pendingScanDids.clear()
                pendingConnectDids.clear()
                waitMsgs.clear()
                // Teardown also stops the direct-connection utilities and resets both history
                // readers and the notifier, so nothing from the old session keeps running.
                Business.sensorDirectConnUtils.stop()
                Business.recordDirectConnUtils.stop()
                sensorRecorder?.reset()
                specialRecorder?.reset()
                notifier.reset(true)
                return
            }
            if (msg.target == "BleService") {
                Logger2.logDebug(tag, "EventMsg action=${msg.action},data1=${msg.data1}")
                when (msg.action) {
                    Action.BLE_EVENT_BLUETOOTH_STATE -> {
                        // data1 is passed as the listen flag and picks between the interactive and
                        // the NOTIFY failure notices.
                        if (checkBluetoothState(msg, msg.data1 as Boolean)) {
                            postEventToBus(Action.BLE_RECEIVER_BLUETOOTH_STATE)
                            return
                        }
                    }
                    Action.BLE_EVENT_START_SCAN -> {
                        // data1 is an optional list of DIDs, data2 the Android scan mode (2 is
                        // ScanSettings.SCAN_MODE_LOW_LATENCY), data3 the scan state and data4 a
                        // force flag.
                        val dids = msg.data1 as List<*>?
                        val scanMode = msg.data2 as Int? ?: 2
                        val state = msg.data3 as BleScanState? ?: BleScanState.List
                        val force = msg.data4 as? Boolean ?: false
                        // Only an Unpaired or ConnectScan scan uses the interactive failure
                        // notices; other scans get the NOTIFY variants.
                        if (checkBluetoothState(msg,
                                state == BleScanState.Unpaired || state == BleScanState.ConnectScan)
                        ) {
                            val list = ArrayList<String>()
                            if (dids != null) {
                                for (did in dids) {
                                    list.add(did as String)
                                }
                            }
                            // A scan already running in the same state is not restarted unless
                            // force is set; the caller just gets BLE_RECEIVER_START_SCAN_SUC.
                            if (bluetoothManager.isScanning() && scanState == state && !force) {
                                postEventToBus(Action.BLE_RECEIVER_START_SCAN_SUC)
                                return
                            }
                            // scanState is set before startScan, so isScanTarget filters the
                            // results of the new scan by the new DID list.
                            scanState = state
                            startScan(list, scanMode, force)
                            return
                        }
                    }
                    Action.BLE_EVENT_STOP_SCAN -> {
                        bluetoothManager.stopScan()
                        return
                    }
                    Action.BLE_EVENT_CONNECT_DEVICE -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            // All connect bookkeeping happens under waitMsgLock: any pending
                            // delayed disconnect is cancelled and the scan state becomes
                            // ConnectScan.
                            synchronized(waitMsgLock) {
                                timeoutThread?.interrupt()
                                connectingInfo = null
                                scanState = BleScanState.ConnectScan
                                if (findConnectedDevice(did) == null) {
                                    synchronized(connectedDevices) {
                                        Logger2.logDebug(tag,
                                            "disconnectBluetooth Action.BLE_EVENT_CONNECT_DEVICE other device")
                                        // A connect to a device that is not connected first drops
                                        // every other link, so this path keeps one connection at a
                                        // time.
                                        for (device in connectedDevices.toList()) {
                                            bluetoothManager.disconnect(device.bleDevice)
                                        }
                                    }
                                    var scanned: BleDeviceInfo? = null
                                    // Uses the last scanned entry with this did; a DID already in
                                    // pendingConnectDids is not connected from here.
                                    for (device in connectingDevices) {
                                        if (device.did == did) {
                                            scanned = device
                                        }
                                    }
                                    if (scanned != null) {
                                        scanned.connectState = BleDeviceInfo.BleDeviceConnState.CONNECTING
                                        if (!pendingConnectDids.contains(did)) {
                                            val bleDevice = scanned.bleDevice
                                            BleDevice.BleDeviceMod = 0
                                            bluetoothManager.connect(bleDevice)
                                        }
                                    } else {
                                        // A device not yet seen is added to pendingConnectDids,
                                        // which holds DIDs to connect once they are scanned, and a
                                        // low-latency scan filtered to this DID is started.
                                        if (!pendingConnectDids.contains(did)) {
                                            pendingConnectDids.add(did)
                                        }
                                        startScan(arrayListOf(did), 2, false)
                                    }
                                } else {
                                    // An already connected device is reported as initialised, and
                                    // BLE_EVENT_INIT_DEVICE with CONNECTED restarts its parameter
                                    // and status requests.
                                    postSingleAction(Action.BLE_RECEIVER_INIT_DEVICE_SUC, did)
                                    val initMsg = EventMsg()
                                    initMsg.target = "BleService"
                                    initMsg.action = Action.BLE_EVENT_INIT_DEVICE
                                    initMsg.data1 = did
                                    initMsg.data2 = BleDeviceInfo.BleDeviceConnState.CONNECTED
                                    postEventToBus(initMsg)
                                    bluetoothManager.stopScan()
                                }
                                // The notifier is reset for this did only when another screen than
                                // MainActivity is on top.
                                if (RalnolixApp.instance.getTopActivity() !is MainActivity &&
                                    notifier.did == did
                                ) {
                                    notifier.reset(true)
                                }
                                // Any connect that is not a reconnectDevice call (which sets data4
                                // = 1) pauses the direct-connection utilities.
                                if (msg.data4 != 1) {
                                    Business.sensorDirectConnUtils.pause()
                                    Business.recordDirectConnUtils.pause()
                                }
                            }
                            return
                        }
                    }
                    Action.BLE_EVENT_REFRESH_DEVICE -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            // Like CONNECT_DEVICE but without disconnecting other devices: a
                            // scanned device is connected at once, an unseen one is added to the
                            // pending list and scanned for.
                            synchronized(waitMsgLock) {
                                timeoutThread?.interrupt()
                                connectingInfo = null
                                val info = findConnectedDevice(did)
                                if (info == null) {
                                    var scanned: BleDeviceInfo? = null
                                    for (device in connectingDevices) {
                                        if (device.did == did) {
                                            scanned = device
                                        }
                                    }
                                    if (scanned != null) {
                                        val bleDevice = scanned.bleDevice
                                        BleDevice.BleDeviceMod = 0
                                        bluetoothManager.connect(bleDevice)
                                    } else {
                                        scanState = BleScanState.ConnectScan
                                        pendingConnectDids.add(did)
                                        startScan(arrayListOf(did), 2, false)
                                    }
                                } else {
                                    // For a connected device, only a fresh status read is
                                    // requested, skipping the parameter step; a device without an
                                    // app device stops here.
                                    postSingleAction(Action.BLE_RECEIVER_INIT_DEVICE_SUC, did)
                                    val appDevice = info.appDevice ?: return
                                    sendStatusRequest(info, appDevice)
                                }
                                return
                            }
                        }
                    }
                    Action.BLE_EVENT_DISCONNECT_DEVICE -> {
                        val did = msg.data1 as String
                        val notify = msg.data4 as Boolean?
                        if (checkBluetoothState(msg, false)) {
                            // Reached only when Bluetooth is usable; the failure notice uses the
                            // NOTIFY variant, since listen is false.
                            Logger2.logDebug(tag, "BLE_EVENT_DISCONNECT_DEVICE bleDid=$did")
                            // The did is removed from the pending connects first, so a later scan
                            // result won't reconnect it.
                            val pendingDid = pendingConnectDids.firstOrNull { it == did }
                            if (pendingDid != null) {
                                pendingConnectDids.remove(pendingDid)
                            }
                            // The lookup checks scanned devices before connected ones and takes
                            // the first match in each list.
                            var info = connectingDevices.firstOrNull { it.did == did }
                            if (info == null) {
                                info = connectedDevices.firstOrNull { it.did == did }
                            }
                            // An unknown device is reported as disconnected only when data4 asks
                            // for notification; otherwise the message does nothing.
                            if (info == null && notify == true) {
                                postDisconnected(did)
                                return
                            }
                            if (info != null) {
                                // data2 is an optional delay passed to TimerThread. A value above
                                // 0 schedules the disconnect, and 0 or null disconnects now.
                                val delay = msg.data2 as Int?
                                val pendingDid = pendingConnectDids.firstOrNull { it == did }
                                if (pendingDid != null) {
                                    pendingConnectDids.remove(pendingDid)
                                }
                                connectingInfo = info
                                if (delay != null && delay > 0) {
                                    Logger2.logDebug(tag, "BLE_EVENT_DISCONNECT_DEVICE did=${info.did},time=$delay")
                                    timeoutThread?.interrupt()
                                    connectingInfo = info
                                    // The callback disconnects whatever connectingInfo holds when
                                    // it fires, so a connect or refresh in between, which sets it
                                    // to null, cancels the disconnect.
                                    val timer = TimerThread(delay, Callback2 {
                                        connectingInfo?.let { bluetoothManager.disconnect(it.bleDevice) }
                                    })
                                    timeoutThread = timer
                                    timer.start()
                                    return
                                }
                                Logger2.logDebug(tag, "disconnectBluetooth Action.BLE_EVENT_DISCONNECT_DEVICE time=0")
                                bluetoothManager.disconnect(info.bleDevice)
                                return
                            }
                            return
                        }
                        // With Bluetooth off or not permitted, no link can be used, so the lists
                        // are cleared and the did is reported disconnected right away.
                        synchronized(connectedDevices) {
                            connectedDevices.clear()
                        }
                        connectingDevices.clear()
                        pendingScanDids.clear()
                        postDisconnected(did)
                        return
                    }
                    Action.BLE_EVENT_SEND_MSG -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val info = findConnectedDevice(did)
                            if (info == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                                return
                            }
                            // A resent message (pendingMsg true) is not added again, so resending
                            // does not duplicate wait entries.
                            if (!pendingMsg) {
                                synchronized(waitMsgLock) {
                                    waitMsgs.add(WaitMsg(msg))
                                }
                            }
                            // data2 is written as-is, with no packet framing.
                            sendData(msg.data2 as ByteArray, info)
                            return
                        }
                    }
                    Action.BLE_EVENT_SEND_CONTROL -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val info = findConnectedDevice(did)
                            val listener = msg.listener as ControlCallback?
                            if (info == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                                listener?.onFailure(BleErrorCode.NO_CONNECTED)
                                return
                            }
                            // The wait entry is added before the app device and model checks, so a
                            // message rejected by them still stays in waitMsgs.
                            if (!pendingMsg) {
                                synchronized(waitMsgLock) {
                                    waitMsgs.add(WaitMsg(msg))
                                    Logger2.logError(tag, "BLE_EVENT_SEND_CONTROL add msg waitMsgMap.size=" + waitMsgs.size)
                                }
                            }
                            val appDevice = info.appDevice
                            if (appDevice == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                                listener?.onFailure(BleErrorCode.NO_SUB_DEVICE)
                                return
                            }
                            val model = GlobalModelCache.findModel(appDevice.modelCode)
                            if (!model?.dpList.isNullOrEmpty()) {
                                val list = msg.data2 as List<*>
                                // The length counts one id byte plus the value bytes for every
                                // entry: values of 2 bytes and 1 byte give 5 bytes, laid out as
                                // id1 v v id2 v.
                                var length = 0
                                for (item in list) {
                                    val typeValue = (item as DpDeviceStatus).typeValue
                                    length += (typeValue?.size ?: 0) + 1
                                }
                                // dpId(1) value(n) for every control dp
                                val data = ByteArray(length)
                                // Entries are written only when their dpId belongs to a control dp
                                // (type 2) of the model, each as the dpId byte followed by its
                                // value.
                                var offset = 0
                                for (item in list) {
                                    val status = item as DpDeviceStatus
                                    if (status.typeValue == null) {
                                        continue
                                    }
                                    for (dpModel in model!!.dpList!!) {
                                        if (dpModel.dpId == status.dpId) {
                                            if (dpModel.dpType == 2) {
                                                data[offset] = status.dpId.toByte()
                                                offset++
                                                val size = status.typeValue!!.size
                                                System.arraycopy(status.typeValue!!, 0, data, offset, size)
                                                offset += size
                                                continue
                                            }
                                            break
                                        }
                                    }
                                }
                                // DpCodec.buildPacket wraps the payload with CODE_SEND_CONTROL
                                // before it is sent.
                                val packet = DpCodec.buildPacket(data, CommandCode.CODE_SEND_CONTROL)
                                Logger2.logInfo("\u53d1\u9001\u6570\u636e\u4e2d  BLE_EVENT_SEND_CONTROL===", AppUtils.bytesToHex(packet))
                                // If this device has a send queue, the packet is added to it
                                // instead of being written now, so queued commands keep their
                                // order.
                                val queue = sendQueues.firstOrNull { it.getDevice().did == info.did }
                                if (queue != null) {
                                    queue.addMsg(msg, packet)
                                    return
                                }
                                sendData(packet, info)
                                return
                            }
                            postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                            listener?.onFailure(BleErrorCode.NO_SUB_DEVICE)
                            return
                        }
                    }
                    Action.BLE_EVENT_SEND_CONTROL_RN -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val info = findConnectedDevice(did)
                            val listener = msg.listener as ControlCallback?
                            if (info == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                                listener?.onFailure(BleErrorCode.NO_CONNECTED)
                                return
                            }
                            if (!pendingMsg) {
                                synchronized(waitMsgLock) {
                                    waitMsgs.add(WaitMsg(msg))
                                    Logger2.logError(tag, "BLE_EVENT_SEND_CONTROL_RN add msg waitMsgMap.size=" + waitMsgs.size)
                                }
                            }
                            val appDevice = info.appDevice
                            if (appDevice == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                                listener?.onFailure(BleErrorCode.NO_SUB_DEVICE)
                                return
                            }
                            val model = GlobalModelCache.findModel(appDevice.modelCode)
                            if (!model?.dpList.isNullOrEmpty()) {
                                // data2 is a hex string read two characters at a time: "0A01"
                                // becomes bytes 0x0A 0x01, and an odd trailing character is
                                // dropped.
                                val hex = msg.data2 as String
                                val length = hex.length / 2
                                val data = ByteArray(length)
                                for (i in 0 until length) {
                                    val index = i * 2
                                    data[i] = (hex.substring(index, index + 2).toInt(16) and 0xff).toByte()
                                }
                                val packet = DpCodec.buildPacket(data, CommandCode.CODE_SEND_CONTROL)
                                Logger2.logInfo(tag,
                                    "\u53d1\u9001\u6570\u636e\u4e2d BLE_EVENT_SEND_CONTROL_RN===" + AppUtils.bytesToHex(packet))
                                val queue = sendQueues.firstOrNull { it.getDevice().did == info.did }
                                if (queue != null) {
                                    queue.addMsg(msg, packet)
                                    return
                                }
                                sendData(packet, info)
                                return
                            }
                            postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                            listener?.onFailure(BleErrorCode.NO_SUB_DEVICE)
                            return
                        }
                    }
                    Action.BLE_EVENT_DELETE_DEVICE -> {
                        // DELETE_DEVICE adds its wait entry before checking the connection or
                        // Bluetooth, so the entry is kept even when the device is not connected.
                        if (!pendingMsg) {
                            synchronized(waitMsgLock) {
                                waitMsgs.add(WaitMsg(msg))
                                Logger2.logError(tag, "BLE_EVENT_DELETE_DEVICE add msg waitMsgMap.size=" + waitMsgs.size)
                            }
                        }
                        if (!pendingMsg) {
                            retryCount = 0
                        }
                        val did = msg.data1 as String
                        val info = findConnectedDevice(did)
                        if (info == null) {
                            postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                            return
                        }
                        if (checkBluetoothState(msg)) {
                            // The delete command carries no payload, only the CODE_DELETE framing.
                            sendData(DpCodec.buildPacket(ByteArray(0), CommandCode.CODE_DELETE), info)
                            return
                        }
                    }
                    Action.BLE_EVENT_SEND_PARAM -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val info = findConnectedDevice(did)
                            // data3 is an optional handler that runs when the parameter reply
                            // arrives, through dispatchWaitCallback, or at once on failure.
                            val handler = msg.data3 as BleActionHandler?
                            if (info == null) {
                                val action = Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC
                                postSingleAction(action, did)
                                handler?.onAction(action)
                                return
                            }
                            if (!pendingMsg) {
                                synchronized(waitMsgLock) {
                                    waitMsgs.add(WaitMsg(msg))
                                }
                            }
                            info.appDevice?.paramVersion
                            // A model without a control dp of code 0 can't be asked for its
                            // parameters, so it is reported as not a sub device.
                            if (!sendParamsRequest(info)) {
                                val action = Action.BLE_RECEIVER_NOT_SUB_DEVICE
                                postSingleAction(action, did)
                                handler?.onAction(action)
                                return
                            }
                            if (handler != null) {
                                // The handler is stored per did, replacing any earlier one, and is
                                // completed and removed by dispatchWaitCallback.
                                resultCallbacks[did] = handler
                                return
                            }
                        }
                    }
                    Action.BLE_EVENT_RESEND_WAIT_MSG -> {
                        Logger2.logError(tag, "waitMsgMap size=" + waitMsgs.size)
                        // Waiting entries for the did are taken out of waitMsgs and replayed
                        // through handleMessage with pendingMsg true, so they are not added back.
                        synchronized(waitMsgLock) {
                            Logger2.logError(tag, "waitMsgMap is no lock")
                            val did = msg.data1 as String
                            val iterator = waitMsgs.iterator()
                            val resendList = ArrayList<WaitMsg>()
                            while (iterator.hasNext()) {
                                val waitMsg = iterator.next()
                                if ((waitMsg.msg.data1 as String) == did && waitMsg.isWaiting) {
                                    resendList.add(waitMsg)
                                    iterator.remove()
                                }
                            }
                            for (waitMsg in resendList) {
                                // Resends are spaced 200 ms apart while waitMsgLock is held; the
                                // lock is reentrant, so sendData inside the replay can still take
                                // it.
                                Thread.sleep(200L)
                                handleMessage(waitMsg.msg, true)
                            }
                        }
                        return
                    }
                    Action.BLE_EVENT_INIT_DEVICE -> {
                        val did = msg.data1 as String
                        // data2 is the stage the device has just completed. Each branch moves
                        // connectState to the next stage and sends the next request: params, then
                        // status, then history readers.
                        val state = msg.data2 as BleDeviceInfo.BleDeviceConnState
                        val info = findConnectedDevice(did)
                        val appDevice = info?.appDevice
                        if (info != null && appDevice != null) {
                            Logger2.logInfo(tag, "BLE_EVENT_INIT_DEVICE, flag=" + state.name)
                            when (state) {
                                BleDeviceInfo.BleDeviceConnState.CONNECTED -> {
                                    appDevice.paramVersion
                                    info.connectState = BleDeviceInfo.BleDeviceConnState.PARAMS
                                    sendParamsRequest(info)
                                    return
                                }
                                BleDeviceInfo.BleDeviceConnState.PARAMS -> {
                                    info.connectState = BleDeviceInfo.BleDeviceConnState.STATE
                                    sendStatusRequest(info, appDevice)
                                    return
                                }
                                BleDeviceInfo.BleDeviceConnState.STATE -> {
                                    info.connectState = BleDeviceInfo.BleDeviceConnState.SUC
                                    // At the final step, a BLE sensor with a current home gets its
                                    // recent history fetched by the shared sensorRecorder, which
                                    // is created on first use.
                                    if (Business.isBleSensor(appDevice.pCode, appDevice.modelCode, true)
                                        && Business.mHome != null
                                    ) {
                                        if (sensorRecorder == null) {
                                            sensorRecorder = DeviceHistoryReader(BleHistoryUploadCallback(this, 0))
                                        }
                                        sensorRecorder!!.fetchRecentData(Business.mHome!!.hid, appDevice.mid, appDevice.addr,
                                            appDevice.portNumber ?: 1, appDevice.did, appDevice.sid)
                                    }
                                    // bz501B devices use their own reader, created with the true
                                    // flag.
                                    if (appDevice.pCode == ProductModels.bz501B.pCode && Business.mHome != null) {
                                        if (specialRecorder == null) {
                                            specialRecorder = DeviceHistoryReader(true, BleHistoryUploadCallback(this, 1))
                                        }
                                        specialRecorder!!.fetchRecentData(Business.mHome!!.hid, appDevice.mid, appDevice.addr,
                                            appDevice.portNumber ?: 1, appDevice.did, appDevice.sid)
                                        return
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    Action.BLE_EVENT_SEND_UPGRADE -> {
                        val did = msg.data1 as String
                        val listener = msg.data2 as UpgradeProgressHelper
                        // The listener is stored before any checks, and each failure is reported
                        // straight to it through resetDownload with its own code.
                        firmwareListeners[did] = listener
                        val version = msg.data3 as String
                        val info = findConnectedDevice(did)
                        val device = info?.appDevice
                        if (info == null) {
                            listener.resetDownload(7)
                            return
                        }
                        if (device == null) {
                            listener.resetDownload(5)
                            return
                        }
                        // The firmware is expected at
                        // rootPath/sub_upgrade_file/sub_<modelCode>.upgrade; the directory is
                        // created if it does not exist.
                        val fileName = "sub_" + device.modelCode + ".upgrade"
                        val dir = FileUtils.rootPath + "/sub_upgrade_file/"
                        FileUtils.createDir(dir)
                        val file = File(dir + fileName)
                        if (file.exists()) {
                            // file length(4) version(1)
                            val data = ByteArray(5)
                            // The notice payload is 5 bytes: four bytes of file length from
                            // DpCodec.longToBytes, then the version.
                            System.arraycopy(DpCodec.longToBytes(file.length()), 0, data, 0, 4)
                            // Only the low byte of the version is sent: "3" gives 0x03, while
                            // "300" gives 300 and 0xff = 44 (0x2C).
                            data[4] = (version.toInt() and 0xff).toByte()
                            sendData(DpCodec.buildPacket(data, CommandCode.CODE_SEND_UPGRADE_NOTIFICATION), info)
                            return
                        }
                        listener.resetDownload(1)
                        return
                    }
                    Action.BLE_EVENT_REQUEST_ATTRIBUTE -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val modelCode = msg.data2 as Int?
                            val info = findConnectedDevice(did)
                            val listener = msg.listener as ControlCallback?
                            if (info == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                                listener?.onFailure(BleErrorCode.NO_CONNECTED)
                                return
                            }
                            // The model comes from the modelCode in data2, not from the connected
                            // device; a missing code looks up model 0.
                            val model = GlobalModelCache.findModel(modelCode ?: 0)
                            if (!model?.dpList.isNullOrEmpty()) {
                                val attributeDps = model?.dpList?.filter { it.dpType == 3 }
                                if (!attributeDps.isNullOrEmpty()) {
                                    // The request lists the ids of every attribute dp, one byte
                                    // each: attribute dps 5 and 9 give the payload [5, 9].
                                    val data = ByteArray(attributeDps.size)
                                    for (i in attributeDps.indices) {
                                        data[i] = attributeDps[i].dpId.toByte()
                                    }
                                    val packet = DpCodec.buildPacket(data, CommandCode.CODE_READ_DEVICE_STATS)
                                    val queue = sendQueues.firstOrNull { it.getDevice().did == info.did }
                                    if (queue != null) {
                                        queue.addMsg(msg, packet)
                                        return
                                    }
                                    sendData(packet, info)
                                    return
                                }
                                // A model with dps but no attribute dps fails with DATA_ERROR and
                                // sends nothing.
                                listener?.onFailure(BleErrorCode.DATA_ERROR)
                                return
                            }
                            postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                            listener?.onFailure(BleErrorCode.NO_SUB_DEVICE)
                            return
                        }
                    }
                    Action.BLE_EVENT_READ_HISTORY -> {
                        if (checkBluetoothState(msg)) {
                            val did = msg.data1 as String
                            val info = findConnectedDevice(did)
                            if (info == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_CONNECTED, did)
                                return
                            }
                            // Unlike the control paths, history reads need an app device but no
                            // model lookup; data2 holds the request as a hex string.
                            if (!pendingMsg) {
                                synchronized(waitMsgLock) {
                                    waitMsgs.add(WaitMsg(msg))
                                    Logger2.logError(tag, "BLE_EVENT_READ_HISTORY add msg waitMsgMap.size=" + waitMsgs.size)
                                }
                            }
                            if (info.appDevice == null) {
                                postSingleAction(Action.BLE_RECEIVER_NOT_SUB_DEVICE, did)
                                return
                            }
                            val hex = msg.data2 as String
                            val length = hex.length / 2
                            val data = ByteArray(length)
                            for (i in 0 until length) {
                                val index = i * 2
                                data[i] = (hex.substring(index, index + 2).toInt(16) and 0xff).toByte()
                            }
                            // The decoded bytes are wrapped with CODE_READ_HISTORY and sent
                            // through the device's send queue when it has one.
                            val packet = DpCodec.buildPacket(data, CommandCode.CODE_READ_HISTORY)
                            val queue = sendQueues.firstOrNull { it.getDevice().did == info.did }
                            if (queue != null) {
                                queue.addMsg(msg, packet)
                                return
                            }
                            sendData(packet, info)
                            return
                        }
                    }
                    else -> {}
                }
            }
        } else if (msg.mode == "multi" && msg.action != Action.APP_FOREGROUND) {
            msg.action
        }
    }

    fun findConnectedDevice(did: String?): BleDeviceInfo? {
        // Scans all connected devices and returns the last one whose did matches; a null did
        // matches an entry whose did is also null.
        var info: BleDeviceInfo? = null
        synchronized(connectedDevices) {
            for (device in connectedDevices) {
                if (device.did == did) {
                    info = device
                }
            }
        }
        return info
    }

    /**
     * Reads the signal and writes {0, 0} to the control dp with code 0 to request the device status.
     */
    fun sendStatusRequest(info: BleDeviceInfo, device: BleDeviceInfo.AppDevice) {
        // RSSI and PHY reads are started first, so the values they set on info can be added by
        // updateData when the status reply is handled.
        readRssi(info)
        val model = GlobalModelCache.findModel(device.modelCode)
        if (!model?.dpList.isNullOrEmpty()) {
            var dpId = 0
            for (dpModel in model!!.dpList!!) {
                // control dp (type 2) with code 0
                if (dpModel.dpType == 2 && dpModel.dpCode == 0) {
                    dpId = dpModel.dpId
                    break
                }
            }
            // As in sendParamsRequest, a model without a control dp of code 0 gets no request.
            if (dpId == 0) {
                return
            }
            val list = ArrayList<DpDeviceStatus>()
            val status = DpDeviceStatus()
            status.dpId = dpId
            // {0, 0} to the code-0 control dp requests the status, and {1, 0} requests the
            // parameters.
            status.typeValue = byteArrayOf(0, 0)
            list.add(status)
            val msg = EventMsg()
            msg.target = "BleService"
            msg.action = Action.BLE_EVENT_SEND_CONTROL
            msg.data1 = info.did
            msg.data2 = list
            postEventToBus(msg)
        }
    }

    /**
     * Completes the callback waiting for [did]; without an action the callback's success path runs.
     */
    fun dispatchWaitCallback(action: Action? = null, did: String) {
        // Without an action, the stored handler's success path runs; with an action, the handler
        // gets onAction. In both cases the entry is removed, so each handler completes at most
        // once.
        val callbacks = resultCallbacks
        if (action == null) {
            val handler = callbacks[did]
            if (handler != null) {
                when (handler.mode) {
                    // Mode 0: the owner is a BleParamsRequester, whose loading view is hidden and
                    // whose worker is stopped before the callback runs on the current thread.
                    0 -> {
                        val requester = handler.owner as BleParamsRequester<*>
                        (requester.view as LoadingView?)?.hideLoading()
                        requester.worker?.interrupt()
                        requester.worker = null
                        (handler.callback as Function0<*>).invoke()
                    }
                    else -> {
                        // Any other mode: the owner is a DeviceParamsReader, whose timer is
                        // stopped and whose callback is posted to its activity's UI thread.
                        val reader = handler.owner as DeviceParamsReader
                        reader.timer?.interrupt()
                        reader.timer = null
                        reader.activity.runOnUiThread(CallbackRunnable(handler.callback as Function2<*, *, *>, 1))
                    }
                }
            }
        } else {
            callbacks[did]?.onAction(action)
        }
        callbacks.remove(did)
    }

    fun restartEventThread() {
        Logger2.logDebug(tag, "reStartEventThread thread isRunning=" + eventThread.submitting)
        // A new Thread is started on the same EventSubmitter only when it reports it is not
        // submitting, so a pass that is already running is not duplicated.
        if (!eventThread.submitting) {
            Thread(eventThread).start()
        }
    }

    fun readRssi(info: BleDeviceInfo) {
        // Does nothing without a GATT connection; the results arrive later through the GATT
        // callback, not from this call.
        val gatt: BluetoothGatt? = info.bleDevice.gatt
        if (gatt != null) {
            try {
                // readPhy exists only from Android 8.0 (O), so older devices read RSSI alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    gatt.readPhy()
                }
                gatt.readRemoteRssi()
            } catch (e: SecurityException) {
                Logger2.logError(tag, "BlueTooth request RSSI error " + e.message)
                e.printStackTrace()
            }
        }
    }

    fun removeWaitMsgs(did: String) {
        // Drops every wait entry for did, whatever its state.
        synchronized(waitMsgLock) {
            val iterator = waitMsgs.iterator()
            while (iterator.hasNext()) {
                if ((iterator.next().msg.data1 as String) == did) {
                    iterator.remove()
                }
            }
        }
    }

    fun sendData(data: ByteArray, info: BleDeviceInfo) {
        // Writes hold waitMsgLock, so a write never overlaps a change to the wait list or a resend
        // pass.
        synchronized(waitMsgLock) {
            bluetoothManager.writeData(data, info.bleDevice)
        }
    }

    fun startScan(dids: ArrayList<String>, scanMode: Int, force: Boolean) {
        // ScanFilter device names must match exactly, so only devices named "HG" or "ralnolix_ble"
        // are reported.
        val hgFilter = ScanFilter.Builder().setDeviceName("HG").build()
        val ralnolixFilter = ScanFilter.Builder().setDeviceName("ralnolix_ble").build()
        // Each scan starts with empty scan results, an empty pendingScanDids and the new filter
        // DIDs; the DID list only matters while scanState is ConnectScan.
        connectingDevices.clear()
        pendingScanDids.clear()
        scanFilterDids.clear()
        scanFilterDids.addAll(dids)
        val manager = bluetoothManager
        val filters = arrayListOf(hgFilter, ralnolixFilter)
        // When the adapter is not available, no scan starts and no notice is posted.
        if (manager.isAvailable()) {
            val scanner = manager.bleScanner!!
            var builder = ScanSettings.Builder().setScanMode(scanMode)
            // On Android 8.0 and later, with LE Coded PHY support, legacy-only scanning is turned
            // off and all supported PHYs are scanned, so extended advertising is also reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && scanner.adapter.isLeCodedPhySupported) {
                builder = builder.setLegacy(false).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
            }
            scanner.startDiscovery(filters, builder.build(), force)
        }
    }

    /**
     * Merges the stored status of the device with [extraStatus] and saves the new status.
     * @param extraStatus status read from the device, null when the device is not connected
     * @param checkEnable only update enabled devices
     */
    fun updateData(extraStatus: ArrayList<DpDeviceStatus>?, info: BleDeviceInfo, checkEnable: Boolean): Boolean {
        // A device with no app device, a disabled device when checkEnable is set, or a model with
        // no dps returns false and changes nothing.
        val appDevice = info.appDevice ?: return false
        if (checkEnable) {
            val enable = appDevice.enable
            if (enable == null || enable != 1) {
                return false
            }
        }
        val model = GlobalModelCache.findModel(appDevice.modelCode)
        if (model?.dpList.isNullOrEmpty()) {
            return false
        }
        val statusParams = appDevice.statusParams ?: ""
        Logger2.logDebug(tag, "updateData statusParams=$statusParams")
        val hasDpId: Boolean
        val params: String
        // The stored string has the form "XY#payload", where Y > 0 means the payload includes dp
        // ids: "31#..." reads with ids from index 3. A string without "#" is read whole, with ids.
        if (statusParams.indexOf("#") != -1) {
            hasDpId = statusParams.substring(1, 2).toInt() > 0
            params = statusParams.substring(3)
        } else {
            hasDpId = true
            params = statusParams
        }
        val statusList = DpDeviceStatus.analyzeDpDeviceStatus(params, hasDpId)
        val iterator = statusList.iterator()
        while (iterator.hasNext()) {
            val status = iterator.next()
            // Without ids, each status takes the id of the first status dp (type 1) with the same
            // code on port 0 or 1; with ids, entries that no status dp matches are removed.
            if (!hasDpId) {
                val dpModel = model!!.dpList!!.firstOrNull {
                    it.dpType == 1 && status.typeCode == it.dpCode && it.dpPort <= 1
                }
                if (dpModel != null) {
                    status.dpId = dpModel.dpId
                }
            } else {
                val dpModel = model!!.dpList!!.firstOrNull {
                    it.dpType == 1 && status.typeCode == it.dpCode && status.dpId == it.dpId
                }
                if (dpModel == null) {
                    iterator.remove()
                }
            }
        }
        // extraStatus holds data freshly read from the device; null means only the stored status
        // is rewritten.
        val newStatus = extraStatus ?: ArrayList()
        // Each status dp with code 32 gets the values -31, the RSSI and the PHY (0 when unknown),
        // as read by readRssi.
        if (info.rssi != null) {
            for (dpModel in model!!.dpList!!) {
                // status dp with code 32 carries the signal and phy
                if (dpModel.dpType == 1 && 32 == dpModel.dpCode) {
                    val status = DpDeviceStatus()
                    status.dpId = dpModel.dpId
                    status.typeCode = dpModel.dpCode
                    status.typeValue = byteArrayOf(-31, info.rssi!!.toByte(), (info.phy ?: 0).toByte())
                    newStatus.add(status)
                }
            }
        }
        // For HCS596WB, the port-2 STA_RSSI2 value is kept only while the main device reports
        // connected state "1"; otherwise it is removed from the status.
        if (appDevice.pCode == ProductModels.HCS596WB.pCode) {
            val rssiModel = model?.dpList?.firstOrNull {
                it.dpType == 1 && DpStatusCode.STA_RSSI2.code == it.dpCode && it.dpPort == 2
            }
            if (rssiModel != null) {
                if (Business.getMainConnectedState(appDevice.mid) == "1") {
                    val status = statusList.firstOrNull { it.dpId == rssiModel.dpId }
                    if (status != null) {
                        val copy = DpDeviceStatus()
                        copy.dpId = rssiModel.dpId
                        copy.typeCode = rssiModel.dpCode
                        copy.typeValue = status.typeValue
                        newStatus.add(copy)
                    }
                } else {
                    val status = statusList.firstOrNull { it.dpId == rssiModel.dpId }
                    if (status != null) {
                        statusList.remove(status)
                    }
                }
            }
        }
        val isSensor = Business.isBleSensor(appDevice.pCode, appDevice.modelCode)
        var portChanged: Boolean
        // Port merging is skipped for sensors and bz501B. For other devices portChanged decides
        // whether an EVENT_TIME value may be overwritten below.
        if (!isSensor && appDevice.pCode != ProductModels.bz501B.pCode) {
            val did = appDevice.did
            if (did != null) {
                val subDevice = Business.getBleSubDevice(did)
                if (subDevice != null) {
                    val subModel = GlobalModelCache.findModel(subDevice.modelCode)
                    if (subModel != null) {
                        val portNumber = subDevice.portNumber
                        if (portNumber != null) {
                            var lastPort: Int = portNumber
                            var port: Int
                            // acHic406B merges only port 0. Other sub devices run
                            // DpCodec.mergePortStatus over ports 1 to portNumber and stop calling
                            // it once one port reports a change.
                            if (subDevice.pcode == ProductModels.acHic406B.pCode) {
                                port = 0
                                lastPort = 0
                            } else {
                                port = 1
                            }
                            portChanged = false
                            while (port <= lastPort) {
                                portChanged = portChanged ||
                                        DpCodec.mergePortStatus(statusList, newStatus, port, subModel.dpList)
                                port++
                            }
                        } else {
                            // When the sub device, its model or its port count is missing,
                            // portChanged is taken as true, so event times are always overwritten.
                            portChanged = true
                        }
                    } else {
                        portChanged = true
                    }
                } else {
                    portChanged = true
                }
            } else {
                // A device with no did merges port 0 with no sub model.
                portChanged = DpCodec.mergePortStatus(statusList, newStatus, 0, null)
            }
        } else {
            portChanged = false
        }
        for (status in newStatus) {
            for (dpModel in model!!.dpList!!) {
                // New statuses without an id take the id of the first status dp with the same code
                // on port 0 or 1; statuses that already have an id are left as they are.
                if (status.dpId == 0 && dpModel.dpPort > 1) {
                    continue
                }
                if (dpModel.dpType != 1 || status.typeCode != dpModel.dpCode) {
                    continue
                }
                if (status.dpId == 0) {
                    status.dpId = dpModel.dpId
                    break
                }
                if (status.dpId == dpModel.dpId) {
                    break
                }
            }
            var current: DpDeviceStatus? = null
            // The last stored status with the same nonzero id is replaced; a status with no match
            // is appended.
            for (item in statusList) {
                if (item.dpId != 0 && item.dpId == status.dpId) {
                    current = item
                }
            }
            if (current == null) {
                statusList.add(status)
            } else if (current.typeCode == DpStatusCode.EVENT_TIME.code) {
                if (portChanged) {
                    current.typeValue = status.typeValue
                }
            } else {
                current.typeValue = status.typeValue
            }
        }
        // The dp list is saved per did for every device except BLE sensors, which are saved only
        // when they are bz501B.
        if (!Business.isBleSensor(appDevice.pCode, appDevice.modelCode) ||
            appDevice.pCode == ProductModels.bz501B.pCode
        ) {
            DpCodec.saveDpStatus(info.did!!, statusList)
        }
        val statusString = DpCodec.dpStatusToString(statusList, true)
        val newStatusParams: String
        // connectState compares by enum declaration order. Fresh data on a linked device gives
        // "31#" when the device is in connectedDevices and "21#" when not; bz501B and sensors with
        // fresh data also give "21#". Any other case, including a null extraStatus, gives "01#".
        if (extraStatus != null && info.connectState >= BleDeviceInfo.BleDeviceConnState.CONNECTED) {
            val connected = connectedDevices.firstOrNull { it.did == info.did }
            newStatusParams = if (connected == null) {
                "21#$statusString"
            } else {
                "31#$statusString"
            }
        } else if (extraStatus != null && appDevice.pCode == ProductModels.bz501B.pCode) {
            newStatusParams = "21#$statusString"
        } else if (extraStatus != null && Business.isBleSensor(appDevice.pCode, appDevice.modelCode)) {
            newStatusParams = "21#$statusString"
        } else {
            newStatusParams = "01#$statusString"
        }
        val mainStatus = Business.getMainStatus(appDevice.mid)
        // The local clock plus apiTimeDiff scaled by 1000 gives the status time in milliseconds.
        val time = Business.apiTimeDiff * 1000 + System.currentTimeMillis()
        if (appDevice.addr == 0) {
            // A main device with no status entry gets a new RecDeviceStatus and is always
            // uploaded.
            if (mainStatus == null) {
                val status = RecDeviceStatus()
                status.MID = appDevice.mid
                status.state = DParam(time, newStatusParams)
                Business.updateStatusList(status)
                uploadDeviceState(info, newStatusParams, time)
            } else {
                Business.updateDPMainDeviceStatus(appDevice.mid, newStatusParams, time)
                if (statusParams != newStatusParams) {
                    Logger2.logDebug(tag, "device=" + appDevice.did + ",new status=" + newStatusParams)
                    // The upload is skipped when only the first character changed: "31#abc" after
                    // "21#abc" is stored but not sent.
                    if (statusParams.drop(1) != newStatusParams.drop(1)) {
                        uploadDeviceState(info, newStatusParams, time)
                    }
                } else {
                    // An unchanged status only refreshes its timestamp, under address 0.
                    Business.updateSubDeviceStatusTime(appDevice.mid, 0, time)
                    Logger2.logDebug(tag, "noChange,device=" + appDevice.did + ",status=" + newStatusParams)
                }
            }
            // Only the main-device path posts UPDATE_STATUS_CHANGE; the sub-device path below
            // posts nothing.
            val msg = EventMsg()
            msg.mode = "multi"
            msg.action = Action.UPDATE_STATUS_CHANGE
            postEventToBus(msg)
            return true
        }
        // A sub device still needs an entry for its main device, so an empty one is created when
        // it is missing.
        if (mainStatus == null) {
            val status = RecDeviceStatus()
            status.MID = appDevice.mid
            Business.updateStatusList(status)
        }
        if (statusParams != newStatusParams) {
            Business.setSubDeviceStatus(appDevice.mid, appDevice.addr, newStatusParams, time, 0L)
            Logger2.logDebug(tag, "device=" + appDevice.did + ",new status=" + newStatusParams)
        } else {
            Business.updateSubDeviceStatusTime(appDevice.mid, appDevice.addr, time)
            Logger2.logDebug(tag, "noChange,device=" + appDevice.did + ", status=" + newStatusParams)
        }
        // This reads as (non-sensor and not bz501B) or (HCS596WB_V4 with checkEnable): those
        // return here, and the rest are also written to StatusCache.
        if (!Business.isBleSensor(appDevice.pCode, appDevice.modelCode) &&
            appDevice.pCode != ProductModels.bz501B.pCode ||
            appDevice.modelCode == ProductModels.HCS596WB_V4.modelCode && checkEnable
        ) {
            return true
        }
        StatusCache.saveStatus(appDevice.mid, appDevice.sid, newStatusParams, time)
        return true
    }

    fun uploadDeviceState(info: BleDeviceInfo, status: String, time: Long) {
        // The first character is replaced with "0" before the upload, so "31#abc" is sent as
        // "01#abc"; the device's name and productKey come from its main device.
        val state = "0" + status.substring(1)
        val mainDevice = Business.getMainDeviceByDid(info.did!!) ?: return
        val json = JSONObject()
        json.put("deviceName", mainDevice.deviceName)
        json.put("productKey", mainDevice.productKey)
        json.put("state", state)
        json.put("time", time)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        apiClient.uploadDeviceState(body).configuration().subscribe(
            EventConsumer(19, BleStatusCallback(this, 1)),
            EventConsumer(20, BleStatusCallback(this, 2))
        )
    }

    /**
     * Resets the waiting messages of [did] that are answered by the reply [code].
     */
    fun resetWaitMsgState(did: String, code: Byte) {
        // Walks every wait entry for did and sets its state to 0: reply code 92 resets
        // SEND_CONTROL entries, 90 resets SEND_PARAM entries, and any reply resets SEND_MSG
        // entries.
        synchronized(waitMsgLock) {
            for (waitMsg in waitMsgs) {
                if ((waitMsg.msg.data1 as String) == did) {
                    if (code.toInt() == 92 && waitMsg.msg.action == Action.BLE_EVENT_SEND_CONTROL) {
                        waitMsg.state = 0
                        continue
                    }
                    if (code.toInt() == 90 && waitMsg.msg.action == Action.BLE_EVENT_SEND_PARAM) {
                        waitMsg.state = 0
                        continue
                    }
                    if (waitMsg.msg.action == Action.BLE_EVENT_SEND_MSG) {
                        waitMsg.state = 0
                    }
                }
            }
        }
    }
}
