/*
 * Sends a device mode change for one port of a main device as a JSON body. Success is handled by
 * LocationCallbackAdapter and errors by ActionCallback, and the subscription is bound to the
 * view's auto-dispose scope.
 */
package app.device3

import app.base.EmptyMarkerS as DeviceModeView
import app.dialog.ActionCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * device mode setter
 */
class DeviceModePresenter : BasePresenter<DeviceModeView>() {

    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * Shows a loading dialog, then returns the request's Disposable; the view must be non-null
     * when this is called.
     */
    fun setDeviceMode(MID: String, id: String?, addr: Int, port: Int, mode: Int, duration: Int): Disposable? {
        view?.showLoadingDialog(true)
        val device = Business.getMainDevice(MID)
        val refreshJwtParams = JSONObject()
        // If MID has no main device, deviceName and productKey are null, and org.json drops keys
        // put with null.
        refreshJwtParams.put("deviceName", device?.deviceName)
        refreshJwtParams.put("productKey", device?.productKey)
        refreshJwtParams.put("mid", MID)
        refreshJwtParams.put("addr", addr)
        refreshJwtParams.put("port", port)
        refreshJwtParams.put("mode", mode)
        refreshJwtParams.put("duration", duration)
        // param is always sent as an empty string.
        refreshJwtParams.put("param", "")
        return client.setDeviceMode(
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(),
                refreshJwtParams.toString()))
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                CallbackConsumer(11, LocationCallbackAdapter(this, MID, addr, port, duration, 4)),
                CallbackConsumer(
                    12,
                    ActionCallback(
                        this,
                        14
                    )
                )
            )
    }
}
