/*
 * Sends a sub-device's sid, mid and param, taken from the given SubDevice, as a JSON body to
 * setSubDevice after showing the view's loading dialog. Success and error both only hide the
 * dialog; no cache is updated and failures are not reported to the view.
 */
package app.device3

import app.base.CompleteCallbackB
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class WarningSettingsPresenter : BasePresenter<CompleteCallbackB>(2, false) {
    private val requestHelper = PointerEventsHelper(15)

    private val client = ServiceGenerator.createRalnolixService(Business.mToken)

    fun sendSubDeviceParam(hid: String?, productKey: String?, settings: SubDevice) {
        view?.let { (it as BaseMvpFragment<*>).showLoadingDialog(true) }
        val body = JSONObject().let {
            it.put("sid", settings.sid)
            it.put("mid", settings.mid)
            it.put("param", settings.param)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        // view!! runs after the dialog step, so a call with no attached view throws here instead
        // of being skipped.
        client.setSubDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }
}
