/*
 * Sends a param to the sub-device found by MID and addr through setSubDevice, showing the view's
 * loading dialog before each request. sendCommand passes the optional DelayDuration to its success
 * handler and keeps no handle. subscribeCommand builds the same body but returns the Disposable.
 * Both need the view to be a BaseMvpFragment for the bindAutoDispose call.
 */
package app.device3

import app.database.ResponseHandler
import app.dialog.DelayDuration
import app.dispatch5.ParamVerUpdateHandler
import app.ui.support.PointerEventsHelper
import app.base.LocationCallback as SubDeviceCommandView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SubDeviceCommandPresenter : BleDeviceSession<SubDeviceCommandView>(2, false) {

    val requestHolder = PointerEventsHelper(14)
    val authClient = ServiceGenerator.createRalnolixService(Business.mToken)


    fun sendCommand(label: String?, MID: String, iotId: String, addr: Int, param: String, delayDuration: DelayDuration?) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        // A missing sub-device gives null, and org.json's put then drops sid and mid, leaving only
        // param in the body.
        val mainDevice = Business.getSubDevice(MID, addr)
        val json = JSONObject()
        json.put("sid", mainDevice?.sid)
        json.put("mid", mainDevice?.mid)
        // Unlike the methods that take a SubDevice, param is always sent here, even when empty.
        json.put("param", param)
        authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(ParamVerUpdateHandler(MID, addr, param, this, delayDuration), ErrorHandler(this, 1))
    }

    fun subscribeCommand(addr: Int, MID: String, iotId: String, param: String) : Disposable? {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val mainDevice = Business.getSubDevice(MID, addr)
        val json = JSONObject()
        json.put("sid", mainDevice?.sid)
        json.put("mid", mainDevice?.mid)
        json.put("param", param)
        return authClient.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(ResponseHandler(MID, addr, param, this, 2), ErrorHandler(this, 0))
    }

}
