/*
 * Sends the sub-device requests for a settings screen: deletion, renaming, parameter changes and a
 * product-group lookup. Each method shows the loading dialog first and sends its JSON body through
 * a RalnolixClient. It binds the subscription with the fragment's bindAutoDispose and hands the
 * result to a separate callback object, and ErrorReporter takes failures under codes 0 to 3. The
 * view is read nullably for the dialog but with !! when subscribing, so it must be set whenever a
 * request is sent.
 */
package app.device3

import app.base.AddDeviceCallbackB
import app.action.ActionDispatcher as ProductGroupCallback
import app.database.ResponseHandler
import app.presenter.BasePresenter
import app.ui.support.ViewHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class SubDeviceSettingsPresenter : BasePresenter<AddDeviceCallbackB>(2, false) {
    val viewHelper = ViewHelper()
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * Needs the main device for MID and a delete request from Business; if either is missing, it
     * hides the loading dialog and sends nothing, so no callback runs.
     */
    fun removeSubDevice(i: Int, HID: String, MID: String, iotId: String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val main = Business.getMainDevice(MID)
        if (main != null) {
            val subDeviceDeleteSubRequest =
                Business.getSubDeviceDeleteSubRequest(HID, MID, iotId, i, 0)
            if (subDeviceDeleteSubRequest != null) {
                val s = Gson().toJson(subDeviceDeleteSubRequest.request)
                val create = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), s.toString())
                client.deleteSubDevice(create).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(ResponseHandler(this, MID, subDeviceDeleteSubRequest, i, 8)::invoke, ErrorReporter(this, 1)::invoke)
                return
            }
            (view as BaseMvpFragment<*>?)?.hideLoading()
        } else {
            (view as BaseMvpFragment<*>?)?.hideLoading()
        }
    }

    fun loadProductGroups(i: Int, token: String?): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        // Unlike the other methods, this builds a new client from the current token instead of
        // using the field, and it returns the subscription's Disposable.
        return ServiceGenerator.createRalnolixService(Business.mToken)
            .productGroupDistribution(Business.language, token)
            .configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(ProductGroupCallback(i, 15, this)::invoke, ErrorReporter(this, 2)::invoke)
    }

    fun renameSubDevice(
        HID: String,
        iotId: String,
        name: String,
        device: SubDevice,
    ): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val jSONObject = JSONObject()
        jSONObject.put("sid", device.sid)
        jSONObject.put("mid", device.mid)
        jSONObject.put("name", name)
        // Only sid, mid and name go into the body; the success callback gets the device and the
        // new name with 1.
        return client.setSubDevice(
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jSONObject.toString())
        ).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(DeviceNameUpdater(this, device, name, 1)::invoke, ErrorReporter(this, 0)::invoke)
    }

    fun setSubDeviceParam(hid: String?, iotId: String?, param: String, device: SubDevice) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val jSONObject = JSONObject()
        jSONObject.put("sid", device.sid)
        jSONObject.put("mid", device.mid)
        jSONObject.put("param", param)
        val create: RequestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jSONObject.toString())
        // Uses the same setSubDevice endpoint as renameSubDevice, but the param string takes the
        // place of name and DeviceNameUpdater is created with 0.
        client.setSubDevice(create)
            .configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(DeviceNameUpdater(this, device, param, 0)::invoke, ErrorReporter(this, 3)::invoke)
    }
}
