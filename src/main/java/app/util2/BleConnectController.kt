/*
 * Connects a BLE sensor, or the sub-device under a main device, and sends it parameters by posting
 * EventMsg messages targeted at "BleService" on the default EventBus. connect picks the MAC and
 * arms a 30-second TimerThread whose DeviceTaskRunnable runs the failure step. It shows the
 * connecting dialog when BleTask allows, then posts the connect request unless a connection is
 * already reported. sendParam arms an 8-second TimerThread around a BleActionHandler and posts the
 * parameter with that handler attached. The companion's helpers post stop-scan and disconnect
 * requests and need no instance.
 */
package app.util2

import ble.BleTask
import app.callback.Callback2
import app.ble2.ScanState
import org.greenrobot.eventbus.EventBus
import app.controller.settings.DeferredAction
import app.device.hcs008frf.TimerThread
import app.device2.ProductModels
import app.device3.BleActionHandler
import app.device3.DeviceTaskRunnable
import kotlin.jvm.internal.Ref
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.widget.dialog.BleConnectingDialog
import com.lorrotor.ralnolix.utils.BleConnectingUtils

/**
 * One controller serves one device: mid selects the main device and subIndex a sub-device under
 * it, with subIndex 0 meaning the main device itself when did is chosen.
 */
class BleConnectController(
    val activity: RnActivity,
    val mid: String,
    val subIndex: Int
) {

    var connectingUtils: BleConnectingUtils? = null
    /**
     * The service client is built once, with whatever token Business.mToken holds when the
     * controller is created.
     */
    val ralnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    /**
     * did comes from the main device when subIndex is 0 and from the sub-device otherwise; it is
     * null if that device is not found.
     */
    val did: String? =
        if (subIndex == 0) {
            Business.getMainDevice(mid)?.did
        } else {
            Business.getSubDevice(mid, subIndex)?.did
        }
    val tag = BleConnectController::class.java.simpleName
    /** The ids under the names the device page and its RN module read. */
    val mainDeviceId: String get() = mid
    val deviceMid: String get() = mid
    val subDeviceIndex: Int get() = subIndex
    val TAG: String get() = tag
    /** The Bluetooth address (a BLE device's did is its MAC). */
    val deviceAddress: String get() = did ?: ""

    var resumePending = false
    var sendPending = false
    var closePending = false
    var scanPending = false
    var pendingData = ""
    /** A scan or connect is running; the link was dropped (the page reads them when it closes). */
    var scanning = false
    var connecting = false
    var disconnected = false
    /**
     * Holds the reply timer of sendParam; connect's 30-second timer is kept in
     * connectingUtils.connectThread instead, so neither timer replaces the other.
     */
    var connectThread: TimerThread? = null
    /** The reply timer of sendParam under the name BleActionHandler uses. */
    var timer: TimerThread?
        get() = connectThread
        set(value) { connectThread = value }

    /**
     * The MAC comes from the main device if its pcode is a BLE pCode, else from the sub-device at
     * subIndex when the main device's modelCode is 0; in every other case mac stays empty and
     * nothing is done.
     */
    fun connect() {
        var mac: String? = ""
        var pCode = 0
        var modelCode = 0
        val device = Business.getMainDevice(mid)
        if (device != null && isBlePcode(device.pcode)) {
            mac = device.did
            pCode = device.pcode
            modelCode = device.modelCode
        } else if (device != null && device.modelCode == 0) {
            Business.getSubDevice(mid, subIndex)?.let {
                mac = it.did
                pCode = it.pcode
                modelCode = it.modelCode
            }
        }
        if (!mac.isNullOrEmpty()) {
            // The utils object is created once and kept, so its dialogs and timer carry over
            // between connect calls.
            if (null == connectingUtils) {
                connectingUtils = BleConnectingUtils(activity)
            }
            // A new connection is only started while none of the dialogs is showing
            val noDialogShowing = connectingUtils?.let {
                it.connectingDialog?.isShowing != true && it.tipDialog?.isShowing != true
            } ?: false
            if (noDialogShowing) {
                connectingUtils?.apply {
                    // Home owners and members whose rightCode is 1 get supportInfraredCode set.
                    val isOwner =
                        Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
                    supportInfraredCode = isOwner
                }
                connectingUtils?.let { utils ->
                    val deferredAction = DeferredAction(6, mac, this)
                    // Runs after the failure step: the attempt on this mac is ended in the service.
                    val bleTask = Callback2 { sendDisconnectEvent(0, mac) }
                    val controllerCallback = FirmwareActionCallable(this, 1)
                    // Decides whether the failure dialog shows: BleTask kind 1 on pCode and modelCode.
                    val dialogCondition = BleTask(Ref.IntRef().apply { element = pCode }, Ref.IntRef().apply { element = modelCode }, this, 1)
                    // The dialog is built on the first attempt only and reused afterwards, with
                    // its hint set to the localized connecting text followed by "...".
                    if (utils.connectingDialog == null) {
                        val dialog = BleConnectingDialog(utils.activity)
                        utils.connectingDialog = dialog
                        val hint = LocaleText.getText(StringKey.BLUETOOTH_CONNECTING) + "..."
                        dialog.hintView.text = hint
                    }
                    // Any timer left from an earlier attempt is interrupted before the new one
                    // takes its place.
                    utils.connectThread?.interrupt()
                    // Clearing isConnected here means the connection check after this block always
                    // posts a fresh connect request.
                    utils.isConnected = false
                    // After 30 s without a connection the failure step runs (DeviceTaskRunnable's
                    // connection-failed branch).
                    val thread = TimerThread(
                        30,
                        DeviceTaskRunnable(
                            utils,
                            dialogCondition,
                            bleTask,
                            controllerCallback,
                            deferredAction,
                            2
                        )
                    )
                    // The timer is stored in utils so that the next attempt can interrupt it.
                    utils.connectThread = thread
                    thread.start()
                    // The dialog is shown only when it is not already up and BleTask returns true
                    // for this pCode and modelCode.
                    if (!utils.connectingDialog!!.isShowing && dialogCondition.invoke() as Boolean) {
                        utils.connectingDialog!!.show()
                    }
                }
            }
            // Trace: with no dialog up, isConnected was just set to false, so the request is
            // posted; with a dialog up the block above is skipped, and the request is posted only
            // if utils does not report a connection.
            if (connectingUtils?.isConnected != true) {
                val msg = EventMsg()
                msg.target = "BleService"
                // ConnectScan goes in data3 and the MAC in data1, the same fields the disconnect
                // message uses.
                msg.action = Action.BLE_EVENT_CONNECT_DEVICE
                msg.data3 = ScanState.ConnectScan
                msg.data1 = mac
                EventBus.getDefault().post(msg)
            }
        }
    }

    /**
     * Returns false when the device's panel reports isTakeOn or when no sub-device exists at
     * subIndex, otherwise true. A missing main device gives pcode 0 and so takes the sub-device
     * path unless 0 is one of the BLE pCodes.
     */
    fun canConnect(): Boolean {
        var mCanConnect = true
        val device = Business.getMainDevice(mid)
        if (isBlePcode(device?.pcode ?: 0)) {
            val devicePanel =
                Business.getMainDevicePanel(Business.deviceList, mid)
            if (null != devicePanel && devicePanel.isTakeOn) {
                mCanConnect = false
            }
        } else {
            val subDevice = Business.getSubDevice(mid, subIndex)
            if (subDevice == null) {
                mCanConnect = false
            } else {
                // The sub-device's own mid, addr and portNumber locate its panel in
                // Business.deviceList.
                val subDevicePanel = Business.getSubDevicePanel(
                    Business.deviceList, subDevice.mid!!,
                    subDevice.addr, subDevice.portNumber!!, 0
                )
                if (null != subDevicePanel && subDevicePanel.isTakeOn) {
                    mCanConnect = false
                }
            }
        }
        return mCanConnect
    }

    /**
     * Each call interrupts any earlier reply timer, starts a new 8-second TimerThread around a
     * fresh BleActionHandler holding onReceive, then posts param; the same handler object is both
     * the timer's task and data3 of the message.
     */
    fun sendParam(param: String, onReceive: ((String, String) -> Unit)) {

        val deviceTaskRunnable = BleActionHandler(this, onReceive, 1)
        if (connectThread == null) {
            connectThread = TimerThread(deviceTaskRunnable, 8)
        } else {
            connectThread?.interrupt()
            connectThread = TimerThread(deviceTaskRunnable, 8)
        }
        connectThread?.start()
        val msg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_SEND_PARAM
        msg.data1 = param
        msg.data3 = deviceTaskRunnable
        EventBus.getDefault().post(msg)

    }

    companion object {

        /**
         * True only for the pCodes of the three listed sensor models; connect and canConnect use
         * it to decide that the main device is itself the BLE device.
         */
        fun isBlePcode(pCode: Int): Boolean {
            return (pCode == ProductModels.sensorHcs596Wb.pCode
                    || pCode == ProductModels.sensorHws616WbV1.pCode || pCode == ProductModels.sensorHws094WbV2.pCode)
        }

        // stop ble scan
        fun stopScan() {
            val msg = EventMsg()
            msg.target = "BleService"
            msg.action = Action.BLE_EVENT_STOP_SCAN
            EventBus.getDefault().post(msg)
        }

        /**
         * A second name for sendDisconnectEvent with the same arguments.
         */
        fun disconnect(autoDis: Int, did: String?) = sendDisconnectEvent(autoDis, did)

        /**
         * autoDis goes in data2 and the device id in data1; connect's failure step posts this with
         * autoDis 0 and the MAC it tried.
         */
        fun sendDisconnectEvent(autoDis: Int, did: String?) {
            val msg = EventMsg()
            msg.target = "BleService"
            msg.action = Action.BLE_EVENT_DISCONNECT_DEVICE
            msg.data3 = ScanState.ConnectScan
            msg.data1 = did
            msg.data2 = autoDis
            EventBus.getDefault().post(msg)
        }
    }
}
