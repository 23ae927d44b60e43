/*
 * Sends one parameter change for a sub-device: it shows a loading dialog when a view is attached,
 * posts a JSON body with mid, sid and param, and passes the outcome to callback objects. The
 * request is bound to the fragment lifecycle, so the view must be an attached BaseMvpFragment.
 */
package app.device3

import app.mvp.ViewRef
import app.base.ExitCallback
import app.dialog.ActionCallback
import app.dispatch5.TaskContinuation
import app.presenter.BasePresenter
import app.util2.Logger2

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class SubDeviceSetter : BasePresenter<ViewRef>(2, false) {

    val disposables = app.log.LogTag()
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun setSubDeviceParam(cmd: String, method: String, param: String, device: SubDevice) {
        // The loading dialog is shown only when a view is attached, but the request below still
        // requires one.
        val loading = view as ExitCallback?
        if (loading != null) {
            (loading as BaseMvpFragment<*>).showLoadingDialog(true)
        }

        val requestJson = JSONObject()
        requestJson.put("mid", device.mid)
        requestJson.put("sid", device.sid)
        requestJson.put("param", param)
        Logger2.logError(tag, requestJson.toString())

        // Success goes to SubDeviceParamCallback with the device and param; errors go to
        // ActionCallback.
        requestJson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()).let { body ->
            client.setSubDevice(body).configuration()
                .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    SwitchConsumer3(24, SubDeviceParamCallback(this, device, param, 1)),
                    SwitchConsumer3(25, ActionCallback(this, 20))
                )
        }
    }
}
