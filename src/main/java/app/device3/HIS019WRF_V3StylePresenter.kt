/*
 * Sends a device's chosen style to the server and routes the reply back to the view.
 * setDeviceStyle shows a loading dialog and posts a JSON body built from the device mid and the
 * style. Success goes to DeviceFlowLambda and errors to HIS019WRF_V3StyleCallback kind 0, each
 * wrapped in a FunctionConsumer. The client is built once per presenter, with the token that is
 * current when the presenter is created.
 */
package app.device3

import app.mvp.ViewRef as DeviceStyleView
import app.device3.FunctionConsumer as SoftUpdateErrorAction
import app.log.LogTag
import app.presenter.BasePresenter
import app.database.DeviceFlowLambda
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.MainDeviceStyle
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class HIS019WRF_V3StylePresenter : BasePresenter<DeviceStyleView>(role = 2, isPHome = false) {
    val converter = LogTag()
    /**
     * The token is read only at construction, so a later token change does not reach this client.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun setDeviceStyle(style: String, device: MainDevice, toFormalFileIds: String) {
        Logger2.logError(tag as String, "setDeviceStyle")

        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val deviceStyle = MainDeviceStyle(device.mid, style)
        val type = "application/json; charset=utf-8".toMediaTypeOrNull()
        // Gson serializes MainDeviceStyle's fields as the request body sent with the JSON UTF-8
        // media type.
        val json = Gson().toJson(deviceStyle)
        val compose = client.setDevice(RequestBody.create(type, json))
            .configuration()

        // The view must be attached here: the !! throws if it is null, even though the loading
        // step above tolerates null.
        val presenter = this.view!!
        // Success continues in DeviceFlowLambda with the device and style; errors go to
        // HIS019WRF_V3StyleCallback kind 0, which hides the dialog and shows a toast.
        val styleTaskContinuation = DeviceFlowLambda(this, device, style, null, 12)
        val devicestylecallback = HIS019WRF_V3StyleCallback(this, 0)
        // The request subscription is bound through the fragment's bindAutoDispose.
        compose.`as`((presenter as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(SoftUpdateErrorAction(9, styleTaskContinuation), SoftUpdateErrorAction(10, devicestylecallback))
    }
}
