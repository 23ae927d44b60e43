/*
 * Sends device-mode and sub-device parameter commands to the server as JSON POST bodies, using one
 * client held for the presenter's lifetime. Each method shows the loading dialog and builds the
 * body from the device record cached in Business plus its arguments. It then subscribes the call
 * through the view's auto-dispose binding, with a success handler and an error handler that
 * receive the request's identifiers.
 */
package app.device3

import app.base.ModeCallback
import app.dialog.DelayDuration
import app.dispatch5.ParamVerUpdateHandler
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class DeviceControlRequest : BasePresenter<ModeCallback>(2, false) {
    val client: RalnolixClient

    val errorHandler: PointerEventsHelper = PointerEventsHelper(14)


    /**
     * The token is read once here, so a token changed later in Business is not used by this
     * instance.
     */
    init {
        client = ServiceGenerator.createRalnolixService(Business.mToken)
    }

    fun setDeviceMode(MID: String, deviceName: String?, addr: Int, port: Int, param: Int, duration: Int): Disposable {
        view?.showLoadingDialog(true)
        val mainDevice = Business.getMainDevice(MID)
        val requestBody = JSONObject().apply {
            // If no main device is cached for MID, org.json drops these two keys rather than
            // sending nulls.
            put("deviceName", mainDevice?.deviceName)
            put("productKey", mainDevice?.productKey)
            put("mid", MID)
            put("addr", addr)
            put("port", port)
            // The param argument is sent under "mode", while the "param" key below is always an
            // empty string.
            put("mode", param)
            put("duration", duration)
            put("param", "")
        }.toString()
        val jsonBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            requestBody
        )
        val api = client.setDeviceMode(jsonBody).configuration()
        // Returned so the caller can cancel the request; this throws if view is null.
        return api.`as`(view!!.bindAutoDispose())
            .subscribe(
                LocationCallbackAdapter(this, MID, addr, port, duration, 3),
                EventErrorHandler(this, 1)
            )
    }

    fun setSubDevice(name: String?, MID: String, thid: String?, addr: Int, param: String, duration: DelayDuration?) {
        view?.showLoadingDialog(true)
        val device = Business.getSubDevice(MID, addr)
        val postData = JSONObject().apply {
            put("sid", device?.sid)
            put("mid", MID)
            put("param", param)
        }.toString()

        val api = client.setSubDevice(RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            postData
        )).configuration()
        // Throws if view is null, in which case the loading dialog call above was also skipped.
        api.`as`(view!!.bindAutoDispose())
            .subscribe(
                ParamVerUpdateHandler(this, MID, addr, param, duration, 2),
                EventErrorHandler(this, 0)
            )
    }
}
