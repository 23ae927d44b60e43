/*
 * Saves a sub device's current settings to the server. It shows a loading dialog, posts the sub
 * device's sid, mid and param as JSON, and routes success to RequestResultHandler with mode 6 and
 * errors to ActionCallback with mode 12, bound to the fragment's lifecycle.
 */
package app.device3

import app.mvp.ViewRef
import android.annotation.SuppressLint

import app.dialog.ActionCallback
import app.base.TaskCallback
import app.presenter.BasePresenter
import app.log.LogTag
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.swmansion.rnscreens.RequestResultHandler

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class SubDeviceSaver() : BasePresenter<ViewRef>(2, false) {
    val disposables = LogTag()
    /**
     * Built once with the token current at construction.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    @SuppressLint("CheckResult")
    fun saveSubDevice(mid: String?, did: String?, subDevice: SubDevice) {
        (view as TaskCallback?)?.let { (it as BaseMvpFragment<*>).showLoadingDialog(true) }
        // The body takes mid from the subDevice object, not from the method's mid argument.
        val paramJson = JSONObject()
        paramJson.put("sid", subDevice.sid)
        paramJson.put("mid", subDevice.mid)
        paramJson.put("param", subDevice.param)
            // view!! throws if no view is attached when the request is made.
            client.setSubDevice(paramJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    RequestResultHandler(6,this, subDevice),
                    ActionCallback(this, 12)
                )
    }
}
