/*
 * Drives sub-device changes and product-group lookups against the Ralnolix service for an
 * AddDeviceCallbackD view. Every method first shows the loading dialog and then builds a JSON
 * body, with Gson for deletion and JSONObject otherwise. It applies configuration(), binds the
 * subscription to the attached fragment's lifecycle and subscribes a success consumer and an
 * ErrorToastCallback2 error consumer, each wrapped in SwitchConsumer3 with its own selector. Any
 * method that reaches its subscription throws through view!! if no view is attached.
 */
package app.device3

import app.action.ActionDispatcher
import app.base.AddDeviceCallbackD
import app.database.ResponseHandler
import app.log.LogTag
import app.presenter.BasePresenter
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
import org.json.JSONException
import org.json.JSONObject

class SubDevicePresenter : BasePresenter<AddDeviceCallbackD>(2, false) {
    val logTag = LogTag(14)
    /**
     * Built from the token held at construction; loadProductGroupDistribution creates a new client
     * on each call instead.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun deleteSubDevice(relation: Int, deviceId: String?, MID: String, areaId: String?) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        // A request is built only when MID names a known main device; otherwise the dialog opened
        // above is closed and nothing is sent.
        if (Business.getMainDevice(MID) != null) {
            val res = Business.getSubDeviceDeleteSubRequest(deviceId, MID, areaId, relation, 0)
            if (res != null) {
                // Only the request part of the result is serialized; the success handler gets the
                // whole result together with MID and relation.
                val jsonStr = Gson().toJson(res.request)
                val requestBody = RequestBody.create(
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                    jsonStr.toString()
                )
                val observable = client.deleteSubDevice(requestBody).configuration()
                val subscribeOn = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                val onNext = SwitchConsumer3(19, ResponseHandler(this, MID, res, relation, 13))
                val onError = ErrorToastCallback2(this, 0)
                // Returning here skips the hideLoading below, so the dialog stays open while the
                // request runs.
                if (subscribeOn.subscribe(onNext, SwitchConsumer3(12, onError)) != null) {
                    return
                }
            }
            // the request could not be sent, so the loading dialog is closed again
            (view as BaseMvpFragment<*>?)?.hideLoading()
        } else {
            (view as BaseMvpFragment<*>?)?.hideLoading()
        }
    }

    fun loadProductGroupDistribution(type: Int, productGroup: String?): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val observable = ServiceGenerator
                .createRalnolixService(Business.mToken)
                .productGroupDistribution(Business.language, productGroup).configuration()
        val subscribeOn = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
        val onNext = SwitchConsumer3(15, ActionDispatcher(type, 17, this))
        val onError = ErrorToastCallback2(this, 2)
        return subscribeOn.subscribe(onNext, SwitchConsumer3(16, onError))
    }

    @Throws(JSONException::class)
    fun setSubDeviceParam(deviceId: String?, familyId: String?, param: String?, device: SubDevice) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val json = JSONObject()
        // The body is {sid, mid, param}, with sid and mid taken from the device; JSONObject.put
        // with a null param removes that key instead of storing it.
        json.put("sid", device.sid)
        json.put("mid", device.mid)
        json.put("param", param)
        val requestBody = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.jsonRequestBody(
            json,
            "toString(...)",
            RequestBody.Companion,
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val observable = client.setSubDevice(requestBody).configuration()
        val subscribeOn = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
        // The success callback gets the device and param with selector 1, which setSubDeviceName's
        // callback uses as 0.
        val onSuccess = SwitchConsumer3(17, SubDeviceParamCallback(this, device, param, 1))
        val onError = ErrorToastCallback2(this, 3)
        subscribeOn.subscribe(onSuccess, SwitchConsumer3(18, onError))
    }

    @Throws(JSONException::class)
    fun setSubDeviceName(deviceId: String?, familyId: String?, name: String, device: SubDevice): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("sid", device.sid)
        json.put("mid", device.mid)
        json.put("name", name)

        // The 021 completion runs on a copy, and param is added only when needComplete021Param is
        // true. The body is therefore {sid, mid, name} or {sid, mid, name, param}, and the
        // callback still receives the passed device.
        val xCopy = device.copy()
        if (xCopy.needComplete021Param()) {
            xCopy.complete021Param()
            json.put("param", xCopy.param)
        }
        val requestBody = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.jsonRequestBody(
            json,
            "toString(...)",
            RequestBody.Companion,
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val observable = client.setSubDevice(requestBody).configuration()
        val subscribeOn = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
        val onNext = SwitchConsumer3(13, SubDeviceParamCallback(this, device, name, 0))
        val onError = ErrorToastCallback2(this, 1)
        return subscribeOn.subscribe(onNext, SwitchConsumer3(14, onError))
    }
}
