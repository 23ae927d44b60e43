/*
 * Sends sub-device param and style requests through setSubDevice and can schedule a delayed
 * follow-up task on the main thread. The two send methods build the same bodies as
 * DeviceStatePresenter's, leaving param out when empty, but pass different numbers to their
 * callbacks. Results go to callbacks built with this presenter. @JvmField makes requestCount a
 * plain public field for Java callers.
 */
package app.device3

import android.os.Handler
import android.os.Looper
import app.log.LogTag
import app.database.DeviceFlowLambda
import app.database.DeviceTaskFunction
import app.dispatch5.TaskContinuation
import app.presenter.BasePresenter
import app.task.DispatchTask
import app.base.SubDeviceView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SubDeviceRequestPresenter : BasePresenter<SubDeviceView>(2, false) {
    val pendingRequests = LogTag()
    val authClient = ServiceGenerator.createRalnolixService(Business.mToken)


    @JvmField var requestCount = 0

    fun retryLater(addr: Int, MID: String) {
        // A Handler on the main looper means DispatchTask runs on the main thread one second
        // later, whatever thread calls this.
        Handler(Looper.getMainLooper()).postDelayed(DispatchTask(this, MID, addr, 6), 1000L)
    }

    fun sendSubDeviceRequest(label: String, extra: String, param: String, subDevice: SubDevice) {
        val json = JSONObject()
        json.put("sid", subDevice.sid)
        json.put("mid", subDevice.mid)
        // An empty param is omitted, so "" sends only sid and mid.
        if (param.isNotEmpty()) {
            json.put("param", param)
        }
        authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(SubDeviceParamCallback(this, subDevice, param, 1), DeviceTaskFunction(this, label, extra, param, subDevice, 2))
    }

    fun sendSubDeviceStyle(label: String, extra: String, param: String, style: String, subDevice: SubDevice) {
        val json = JSONObject()
        json.put("sid", subDevice.sid)
        json.put("mid", subDevice.mid)
        // style is always included, even when empty; only param is optional.
        json.put("style", style)
        if (param.isNotEmpty()) {
            json.put("param", param)
        }
        authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(DeviceFlowLambda(7, param, subDevice, style, this), RetryErrorHandler(this, label, extra, param, style, subDevice, 0))
    }

}
