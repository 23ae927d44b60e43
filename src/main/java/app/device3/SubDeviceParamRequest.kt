/*
 * Sends a parameter string to one sub-device and returns the subscription. MID, address and param
 * are handed to the success handler.
 */
package app.device3

import app.base.CompleteCallback
import app.log.LogTag
import app.database.ResponseHandler
import app.dialog.ActionCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class SubDeviceParamRequest : BasePresenter<CompleteCallback?>(2, false) {
    val subscriptions: LogTag = LogTag()
    val client: RalnolixClient


    init {
        // The token is read once at construction, so later token changes are not used by this
        // instance.
        client = ServiceGenerator.createRalnolixService(Business.mToken)
    }

    fun sendSubDeviceParam(addr: Int, name: String?, MID: String, iotId: String, param: String): Disposable {
        view?.showLoadingDialog(true)
        val device = Business.getSubDevice(MID, addr)
        val postData = JSONObject().apply {
            put("sid", device?.sid)
            // mid comes from the cached record, not the MID argument, so an unknown device sends
            // neither sid nor mid.
            put("mid", device?.mid)
            put("param", param)
        }.toString()

        val api = client.setSubDevice(
                RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), postData)
            ).configuration()
        // Throws if view is null; the returned Disposable lets the caller cancel the request.
        return api.`as`(view!!.bindAutoDispose())
            .subscribe(
                ResponseHandler(this, MID, addr, param, 14),
                ActionCallback(this, 26)
            )
    }
}
