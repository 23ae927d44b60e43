/*
 * Builds JSON bodies for realtime-state and sub-device requests, posts them through one
 * token-bearing service, and hands each result to a success and an error callback built with this
 * presenter. Every request goes through the attached view's bindAutoDispose. The view must
 * therefore be set and be a BaseMvpFragment when any method is called, or the !! and the cast
 * throw. The two state methods return the Disposable, while the two sub-device methods discard it.
 */
package app.device3

import app.log.LogTag
import app.database.DeviceFlowLambda
import app.database.DeviceTaskFunction
import app.dispatch5.TaskContinuation
import app.presenter.BasePresenter
import app.view.DeviceStateView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class DeviceStatePresenter : BasePresenter<DeviceStateView>(2, false) {

    /**
     * Built once from the value Business.mToken holds when the presenter is constructed.
     */
    val authClient = ServiceGenerator.createRalnolixService(Business.mToken)
    val pendingRequests = LogTag()
    @JvmField var retryCount = 0

    @Throws(JSONException::class)
    fun subscribeDeviceStatus(addr: Int, MID: String, productKey: String?): Disposable? {
        // If no main device matches MID, mainDevice is null and org.json's put removes deviceName
        // and productKey, so the body carries only mid and addr.
        val mainDevice = Business.getMainDevice(MID)
        val json = JSONObject()
        json.put("mid", MID)
        json.put("addr", addr)
        json.put("deviceName", mainDevice?.deviceName)
        json.put("productKey", mainDevice?.productKey)
        return authClient.subscribeRealtimeStatus(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(RealtimeStateHandler(this, MID, addr, 1), ErrorLogCallback(this, 0))
    }

    @Throws(JSONException::class)
    fun queryDeviceState(addr: Int, MID: String): Disposable? {
        val json = JSONObject()
        json.put("mid", MID)
        json.put("addr", addr)
        return authClient.queryRealTimeState(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(RealtimeStateHandler(this, MID, addr, 0), ErrorLogCallback(this, 1))
    }


    fun sendSubDeviceCommand(label: String, extra: String, param: String, subDevice: SubDevice) {
        val json = JSONObject()
        json.put("sid", subDevice.sid)
        json.put("mid", subDevice.mid)
        // An empty param leaves the key out entirely, so param "" sends a body with only sid and
        // mid.
        if (param.isNotEmpty()) {
            json.put("param", param)
        }
        // label and extra reach only the error callback, while the success callback gets the
        // device and param.
        authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(SubDeviceParamCallback(this, subDevice, param, 1), DeviceTaskFunction(this, label, extra, param, subDevice, 1))
    }


    fun sendSubDeviceStyle(label: String, extra: String, param: String, style: String, subDevice: SubDevice) {
        val json = JSONObject()
        json.put("mid", subDevice.mid)
        json.put("sid", subDevice.sid)
        // Unlike sendSubDeviceCommand, style is always sent, even when empty, while param stays
        // optional.
        json.put("style", style)
        if (param.isNotEmpty()) {
            json.put("param", param)
        }
        authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(DeviceFlowLambda(6, param, subDevice, style, this), RetryErrorHandler(this, label, extra, param, style, subDevice, 1))
    }

}
