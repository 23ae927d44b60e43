/*
 * Moves a BLE sub-device to another main device through the server. changeConnection sends the
 * device's addr and mid together with the target mid as JSON. The reply goes to
 * TransferSubDeviceCallback, kind 0 for success and kind 1 for errors; both carry the same device,
 * so each handler knows which sub-device was moved.
 */
package app.device3

import app.device3.FunctionConsumer as ConnResultConsumer
import app.base.EmptyMarkerJ as SubDeviceConnView
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SubDeviceConnPresenter : BasePresenter<SubDeviceConnView>(role = 2, isPHome = false) {
    /**
     * Created once per presenter, using the token that is current at construction.
     */
    val ralnolixService: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun changeConnection(device: SubDevice, targetMid: String) {
        // The request body carries three keys: addr and mid, which name the sub-device and its
        // current main device, and targetMid, the main device it should move to.
        val payload = JSONObject()
        payload.put("addr", device.addr)
        payload.put("mid", device.mid)
        payload.put("targetMid", targetMid)
        val json = payload.toString()
        val compose = this.ralnolixService.changeBleDeviceConn(
            json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ).configuration()
        // The view must be attached; the !! throws if it is null, and then no request is
        // subscribed.
        val presenter = this.view!!
        val tsubcallback = TransferSubDeviceCallback(this, device, 0)
        val tsubcallback2 = TransferSubDeviceCallback(this, device, 1)
        // The subscription is bound through the fragment's bindAutoDispose, with FunctionConsumer
        // codes 5 and 6 wrapping the success and error callbacks.
        compose.`as`((presenter as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(ConnResultConsumer(5, tsubcallback), ConnResultConsumer(6, tsubcallback2))
    }

}
