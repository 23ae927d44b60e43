/*
 * Adds a device to the user's home and holds the state for sending pairing messages to found
 * devices. addDeviceAtLocation first posts a recent temporary location through setHome, passing an
 * add-device action and the scaled coordinates to the success handler; otherwise it calls
 * addDeviceRemote directly. A BLE controller, a message writer, a UDP server, a SendThread and the
 * stopped flag are shared with SendThread and with code that sets them from outside. stopSending
 * halts the sending side, and stopAll also releases the BLE controller and closes the writer. Each
 * found device gets its pairing message either over BLE or as three writes from a background
 * thread.
 */
package app.device3

import app.presenter.BasePresenter
import app.ble.BleDeviceController
import app.ble.BleState
import app.contract.AddDeviceView
import app.device.FoundDevice as BleDataHolder
import app.log.LogTag
import app.context.AppContextHolder
import app.database.DeviceFlowLambda
import app.device3.DeviceTaskRunnable as AddDeviceAction
import app.device3.DeviceAddCallback
import app.device3.FunctionConsumer as DeviceConsumer
import app.device3.FunctionConsumer as RenameConsumer
import messaging.MessageWriter
import app.udp.UdpSocketServer as UdpServerHolder
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter as LocationUpdateHandler
import com.swmansion.rnscreens.RequestResultHandler
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AddMainDevicePresenter : BasePresenter<AddDeviceView>(2, false) {

    val model = LogTag()

    fun addDeviceAtLocation(HID: String, name: String, iotId: String, deviceModel: String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // The time is in seconds and shifted by Business.apiTimeDiff, so it is measured on the
        // same clock as Business.tempLocationTime.
        val currentTime = System.currentTimeMillis() / 1000 + Business.apiTimeDiff
        val home = Business.mHome
        // The location is sent first only when there is no home or its location is not formal, a
        // temporary point exists, and that point is under 300 seconds old. For example, with
        // tempLocationTime 1000 and currentTime 1250, the age is 250, so the location is sent; at
        // 1300 the age is 300, so it is not.
        val shouldUpdateLocation = (home == null || !home.isFormalLocation) &&
                Business.tempLatLng != null &&
                currentTime - Business.tempLocationTime < 5 * 60

        if (shouldUpdateLocation) {
            // A recent temporary location is sent to the server before the device is added
            val addDevice = AddDeviceAction(this, HID, name, iotId, deviceModel, 1)
            // Degrees are scaled by 1,000,000 and truncated to Int, so 31.2304 becomes 31230400.
            // The fallback of 0.0 only applies if tempLatLng turns null after the check.
            val lat = ((Business.tempLatLng?.latitude ?: 0.0) * 1000000.0).toInt()
            val lon = ((Business.tempLatLng?.longitude ?: 0.0) * 1000000.0).toInt()
            val client = ServiceGenerator.createRalnolixService(Business.mToken)
            val json = JSONObject()
            // When there is no home, org.json's put with a null value leaves "hid" out of the
            // body.
            json.put("hid", Business.mHome?.hid)
            json.put("lat", lat)
            json.put("lon", lon)
            json.put("updateTempPosition", true)
            client.setHome(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                .configuration()
                .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    DeviceConsumer(24, LocationUpdateHandler(lat, lon, addDevice, this, 2)),
                    DeviceConsumer(25, DeviceAddCallback(this, 1))
                )
        } else {
            // With no fresh temporary location, the device is added without touching the home.
            addDeviceRemote(HID, name, iotId, deviceModel)
        }
    }


    /**
     * The mid parameter is sent under the "iotId" key, and it is also handed to the error handler.
     */
    fun addDeviceRemote(hid: String, name: String, mid: String, model: String) {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject()
        json.put("hid", hid)
        json.put("name", name)
        json.put("iotId", mid)
        json.put("model", model)
        client.addDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(DeviceConsumer(26, DeviceAddCallback(this, 2)), DeviceConsumer(27, RequestResultHandler(4, this, mid)))
    }

    /**
     * Posts the device id and the new name to setDevice and returns the subscription so the caller
     * can dispose it. The error handler also gets oldName.
     */
    fun renameDevice(mid: String, oldName: String, name: String): Disposable {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val callback = AppContextHolder(0)
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(false)

        val json = JSONObject()
        json.put("mid", mid)
        json.put("name", name)

        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return client.setDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                DeviceConsumer(29, DeviceFlowLambda(this, mid, name, callback, 8)),
                RenameConsumer(0, DeviceFlowLambda(2, mid, this, oldName, name))
            )
    }

    /**
     * This is interrupted by stopAll and stopSending. Interrupting a SendThread also sets stopped.
     */
    var sendThread: SendThread? = null
    /** With the server setting given (runs and tests), the smart-config burst goes to that host. */
    val broadcastAddress: String = if (System.getProperty(Business.BASE_URL_PROPERTY) != null) Business.HOST_NAME else "255.255.255.255"
    /**
     * This is the port that SendThread sends broadcast frames to, together with broadcastAddress.
     */
    val broadcastPort: Int = 18566
    var port: Int = 18266
    var deviceManager: BleDeviceController? = null
    /**
     * Guards the lazy creation of the writer in sendPairingMessage, so that concurrent pairing
     * threads share one writer.
     */
    val lock: Any = Any()
    /**
     * SendThread's loop ends once this reads true. It is set by stopSending and by
     * SendThread.interrupt.
     */
    var stopped: Boolean = false
    var udpClient: MessageWriter? = null

    /** The same writer under the name the add-device page and its tasks set it by. */
    var tcpClient: MessageWriter?
        get() = udpClient
        set(value) { udpClient = value }
    var udpServer: UdpServerHolder? = null

    /**
     * Unlike stopSending, this also releases the BLE controller and closes and drops the writer.
     * The writer is flagged as interrupted before it is closed.
     */
    fun stopAll() {
        deviceManager?.let { BleDeviceController.release(it) }
        deviceManager = null
        udpClient?.also {
            Logger2.logError(it.tag, "USPSocketClient is interrupt")
            it.interrupted = true
        }
        udpClient?.close()
        sendThread?.interrupt()
        udpServer?.let {
            Logger2.logError(it.tag, "UDPSocketServer is interrupt")
            it.close()
        }
        udpClient = null
        udpServer = null
    }

    /**
     * Sets stopped before interrupting the thread, so the send loop ends even if the interrupt is
     * not seen. The writer stays open, and the BLE controller is only stopped, not released.
     */
    fun stopSending() {
        stopped = true
        sendThread?.interrupt()
        udpServer?.let {
            Logger2.logError(it.tag, "UDPSocketServer is interrupt")
            it.close()
        }
        deviceManager?.let {
            val bleManager = it.bleManager
            it.state = BleState.STATE_STOP
            it.connectThread?.interrupt()
            it.connectThread = null
            // Stops the scan only if one is running.
            if (bleManager.isScanning()) {
                bleManager.stopScan()
            }
        }
        sendThread = null
        udpServer = null
    }

    /**
     * Runs on its own thread because sendPairingMessage blocks for about 3.5 seconds: a 2-second
     * wait plus three 500 ms pauses.
     */
    fun sendInBackground(id: Int, port: Int, HID: String, targetAddress: String) {
        Thread { sendPairingMessage(targetAddress, port) }.start()
    }

    /** The step DispatchTask kind 4 and sendInBackground run: the pairing message to one device. */
    fun sendPairingMessage(deviceKey: String, param: Int) {
        val devicePresenter = this
        Thread.sleep(2000L)
        // Without the lock, two threads could both see a null writer and each create one.
        synchronized(devicePresenter.lock) {
            if (devicePresenter.tcpClient == null) {
                devicePresenter.tcpClient = MessageWriter()
            }
        }
        // Sends the same two-byte message three times, 500 ms apart, to the given key and port.
        repeat(3) {
            devicePresenter.tcpClient?.send(arrayOf<Byte>(17.toByte(), 0.toByte()).toByteArray(), deviceKey, param)
            Thread.sleep(500L)
        }
    }

    fun sendToDevice(id: Int, HID: String, bleMac: String) {
        deviceManager?.sendPayload(id, HID, bleMac)
    }
    
    /**
     * The master is sent id 0 and the HID, and every other device is sent id 1 and an empty HID.
     * Each one goes over BLE or through a background thread according to isBle. A null master only
     * skips that step.
     */
    fun sendToDevices(master: BleDataHolder?, HID: String, devices: ArrayList<*>) {
        master?.let {
            if (it.isBle) sendToDevice(0, HID, it.bleMac) else sendInBackground(0, it.port, HID, it.targetAddress)
        }
        
        for (device in devices) {
            // Every element must be a BleDataHolder; any other type makes this cast throw
            // ClassCastException.
            device as BleDataHolder
            if (device.isBle) sendToDevice(1, "", device.bleMac) else sendInBackground(1, device.port, "", device.targetAddress)
        }
    }
}
