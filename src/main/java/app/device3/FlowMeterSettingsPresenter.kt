package app.device3

import app.mvp.ViewRef
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Presenter of the flow meter (HCS008FRF) settings, warning and correction pages: sends a changed
 * sub-device param and, once the server took it, keeps it locally and leaves the page.
 */
class FlowMeterSettingsPresenter : BasePresenter<ViewRef>(2, false) {
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    @JvmField
    val companion = app.log.LogTag()

    fun sendSubDeviceCommand(hid: String, iotId: String, param: String, device: SubDevice) {
        val fragment = view as BaseMvpFragment<*>? ?: return
        fragment.showLoadingDialog(true)
        val json = JSONObject()
        json.put("sid", device.sid)
        json.put("mid", device.mid)
        json.put("param", param)
        Logger2.logError(tag, "HID:$hid,iotId:$iotId,param:$param")
        client.setSubDevice(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration()
            .`as`(fragment.bindAutoDispose<Optional<ParamVerResponse>>())
            .subscribe({ response -> onCommandResult(response, device, param) }, { throwable ->
                view?.hideLoading()
                view?.showErrorMessage(throwable.message ?: "")
            })
    }

    /** The same home-version rule as every param save: one step on keeps the change, else reload. */
    fun onCommandResult(response: Optional<ParamVerResponse>, device: SubDevice, param: String) {
        val result = response.get()
        val home = Business.mHome
        val msg = EventMsg()
        msg.mode = EventMsg.Multi_MODE
        if (result != null && home != null && home.homeVersion == result.homeVersion - 1) {
            device.param = param
            Business.updateCurrentHomeParamVer(result.homeVersion)
            Business.getMainDevice(device.mid ?: "")?.let { AppUtils.saveMainDevice(it) }
            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME_FRAGMENT, msg)
        } else {
            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
        }
        view?.hideLoading()
        (view as BaseMvpFragment<*>?)?.popBackStack()
    }
}
