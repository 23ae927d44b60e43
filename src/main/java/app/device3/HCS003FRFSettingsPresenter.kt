/*
 * Sends a sub device's new name or parameter to the server and routes the reply to the parameter
 * update handler or to the error handler of kind 0.
 */
package app.device3

import app.device3.ErrorToastCallback2 as SubDeviceErrorAction
import app.mvp.ViewRef
import app.dispatch5.ParamVerUpdateHandler
import app.presenter.BasePresenter
import app.log.LogTag
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class HCS003FRFSettingsPresenter : BasePresenter<ViewRef>(2, false) {

    val requestGate = LogTag()
    /**
     * The client is built once with the token held when the presenter is created, so a later token
     * change does not reach it.
     */
    val client = ServiceGenerator.createRalnolixService(Business.mToken)

    fun updateSubDevice(type: Int, instance: String, mid: String, key: String, name: String, param: String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val subDevice = Business.getSubDevice(mid, type)
        val jsonObject = JSONObject().apply {
            // sid comes from the locally known sub device matching mid and type; org.json drops
            // the key when the value is null.
            put("sid", subDevice?.sid)
            put("mid", mid)
            // Empty name or param strings are left out, so the body carries only the non-empty
            // fields.
            if (name.isNotEmpty()) put("name", name)
            if (param.isNotEmpty()) put("param", param)
        }
        client.setSubDevice(
            GatewayHelper.jsonRequestBody(
                jsonObject,
                "toString(...)",
                RequestBody.Companion,
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        )
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                ParamVerUpdateHandler(this, mid, type, name, param, 3),
                SubDeviceErrorAction(this, 0)
            )
    }

}
