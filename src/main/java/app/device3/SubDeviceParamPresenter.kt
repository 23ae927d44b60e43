/*
 * Sends a parameter change for a sub-device to the server through setSubDevice while a loading
 * dialog is shown. The client is created once at construction from the token current at that
 * moment, so a later token change does not reach this presenter. Success and failure are routed to
 * dedicated handlers through FunctionConsumer selectors.
 */
package app.device3

import app.device3.ErrorToastCallback2 as SubDeviceErrorHandler
import app.device3.FunctionConsumer as ConsumerWrapper
import app.mvp.ViewRef
import app.base.DeviceActionCallbackB
import app.dispatch5.TaskContinuation
import app.model.SubDeviceModel
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class SubDeviceParamPresenter : BasePresenter<ViewRef>(2, false) {
    val model: SubDeviceModel = SubDeviceModel()

    val client: RalnolixClient

    init {
        this.client =
            ServiceGenerator.createRalnolixService(Business.mToken)
    }

    fun sendSubDeviceParam(HID: String, iotId: String, param: String, device: SubDevice) {
        val getView = view as DeviceActionCallbackB?
        if (getView != null) {
            (getView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val jsonObject = JSONObject()
        jsonObject.put("sid", device.sid)
        jsonObject.put("mid", device.mid)
        jsonObject.put("param", param)
        val create = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            jsonObject.toString()
        )
        val subscribe = client.setSubDevice(create).configuration()
        val `as` = subscribe.`as`(
            (view as DeviceActionCallbackB as BaseMvpFragment<*>).bindAutoDispose()
        )
        // Success goes to SubDeviceParamCallback with the device and param under selector 4, and
        // errors go to ErrorToastCallback2 with type 5 under selector 7.
        val successHandler = SubDeviceParamCallback(this, device, param, 1)
        val onSuccess = ConsumerWrapper(4, successHandler)
        val errorHandler = SubDeviceErrorHandler(this, 5)
        // The Disposable is not returned, so the request runs until it completes or the view's
        // auto-dispose binding ends it.
        `as`.subscribe(onSuccess, ConsumerWrapper(7, errorHandler))
    }
}
