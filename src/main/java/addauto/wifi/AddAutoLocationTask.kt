/*
 * Adds a found device to the current home in two stages. A kind 0 task sleeps 1.5 seconds, then
 * posts a kind 1 task with the same device and fragment to the activity's UI thread. The kind 1
 * task picks a device name and calls the presenter's addDevice directly, unless a recent temporary
 * location exists. In that case it first sends the location with setHome and leaves the add to the
 * success callback.
 */
package addauto.wifi

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import app.device.FoundDevice
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import app.device3.AddAutoDeviceCallback
import app.device3.AddAutoDevicePresenter as AddAutoPresenter
import app.device3.DeviceTaskRunnable
import app.util2.AppUtils
import app.util2.GlobalModelCache

/**
 * Adds an automatically found device.
 *
 * kind 0: waits, then posts the kind 1 task to the UI thread.
 * kind 1: adds the device, first sending the temporary location when it is still valid.
 */
class AddAutoLocationTask : Runnable {

    val kind: Int
    val fragment: AddAutoMainFragment
    val device: FoundDevice

    /**
     * Passing the fragment first makes a kind 0 task.
     */
    constructor(fragment: AddAutoMainFragment, device: FoundDevice) {
        kind = 0
        this.fragment = fragment
        this.device = device
    }

    /**
     * Passing the device first makes a kind 1 task.
     */
    constructor(device: FoundDevice, fragment: AddAutoMainFragment) {
        kind = 1
        this.device = device
        this.fragment = fragment
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // Blocks the thread that runs this task for 1500 ms.
                Thread.sleep(1500L)
                val activity = AppUtils.findActivity(this.fragment)
                // If no activity is found, nothing is posted and the device is not added.
                activity?.runOnUiThread(AddAutoLocationTask(this.device, this.fragment))
            }
            else -> {
                val model = GlobalModelCache.findModelByModelName(this.device.model)
                val displayModel = model?.displayModel
                // Falls back to the device's model name when the model is unknown or its
                // displayModel is null or empty.
                val deviceName = if (model != null && displayModel != null && displayModel.length > 0) {
                    model.displayModel
                } else {
                    this.device.model
                }
                val presenter = this.fragment.presenter as AddAutoPresenter
                val home = GatewayHelper.currentHomeId(Business)
                val moduleName = deviceName ?: ""
                val iotId = this.device.iotId
                val deviceModel = this.device.model
                val now = System.currentTimeMillis() / 1000
                // Local seconds plus apiTimeDiff, compared below with tempLocationTime.
                val timestamp = Business.apiTimeDiff + now
                // The temporary location is only sent while it is younger than 300 seconds
                if ((Business.mHome?.isFormalLocation == true) || Business.tempLatLng == null || timestamp - Business.tempLocationTime >= 300L) {
                    presenter.addDevice(home, moduleName, iotId, deviceModel)
                } else {
                    // Holds the addDevice arguments so the location success callback can continue
                    // the add.
                    val callback = DeviceTaskRunnable(presenter, home, moduleName, iotId, deviceModel, 0)
                    // Degrees are scaled by 1e6 and truncated, for example 31.2304567 becomes
                    // 31230456.
                    val tempLat = ((Business.tempLatLng?.latitude ?: 0.0) * 1000000.0).toInt()
                    val tempLng = ((Business.tempLatLng?.longitude ?: 0.0) * 1000000.0).toInt()
                    val client = ServiceGenerator.createRalnolixService(Business.mToken)
                    val json = JSONObject()
                    json.put("hid", Business.mHome?.hid)
                    json.put("lat", tempLat)
                    json.put("lon", tempLng)
                    json.put("updateTempPosition", true)
                    val type = "application/json; charset=utf-8".toMediaTypeOrNull()
                    // A successful setHome goes to LocationCallbackAdapter with the coordinates
                    // and the pending add; an error goes to AddAutoDeviceCallback.
                    client.setHome(RequestBody.create(type, json.toString())).configuration()
                        .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            EventConsumer(28, LocationCallbackAdapter(tempLat, tempLng, callback, presenter, 1)),
                            EventConsumer(29, AddAutoDeviceCallback(presenter, 4))
                        )
                }
            }
        }
    }

}
