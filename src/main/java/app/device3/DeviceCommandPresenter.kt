/*
 * Sends device commands to the server as JSON POST bodies and reflects successful changes in the
 * device caches kept by Business. Each public method follows one path: show the view's loading
 * dialog, build a JSONObject, turn it into a UTF-8 JSON request body, send it through the shared
 * client, and subscribe with handlers that hide the dialog on success and on error. The success
 * handlers differ only in what they do next: update a cached main device, change a cached
 * sub-device param in memory, or ask the view for the rain-delay hint. Errors end after the dialog
 * is hidden.
 */
package app.device3

import app.base.DeviceCommandView
import app.dialog.DelayDuration
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Every send method shows the loading dialog, builds a JSON body, then binds the call with
 * bindAutoDispose. The view must be attached: view!! throws otherwise, even though the dialog
 * step tolerates a null view.
 */
class DeviceCommandPresenter : BasePresenter<DeviceCommandView>(2, false) {
    private val requestHelper = PointerEventsHelper(14)
    /**
     * Business.mToken is read once, when the presenter is built, and every request from this
     * presenter goes through this client.
     */
    private val client = ServiceGenerator.createRalnolixService(Business.mToken)

    fun sendDelay(hid: String?, delay: String?, callback: DelayDuration?) {
        val view = view as DeviceCommandView?
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // org.json drops a key whose value is null, so a null hid is left out: hid null and delay
        // "30" give the body {"delay":"30"}.
        val body = JSONObject().let {
            it.put("hid", hid)
            it.put("delay", delay)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        client.batchDeviceDelay(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { jsonResponse ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    // Only the success path hands the callback on; the error path just hides the
                    // dialog, so a failed request never reaches showRainDelayHint.
                    view?.showRainDelayHint(callback)
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }

    fun sendDeviceParam(mid: String, param: String) {
        val view = view as DeviceCommandView?
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val body = JSONObject().let {
            it.put("mid", mid)
            it.put("param", param)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        client.setDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    // The cached main device is looked up again when the response arrives, its
                    // param is overwritten with the sent value and it is written back through
                    // updateMainDevice; if nothing is cached for mid, nothing is stored.
                    com.lorrotor.ralnolix.api.Business.getMainDevice(mid)?.let { device ->
                        device.param = param
                        com.lorrotor.ralnolix.api.Business.updateMainDevice(device)
                    }
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }

    fun sendMainDeviceParam(hid: String?, mid: String, iotId: String, param: String, callback: DelayDuration?) {
        val view = view as DeviceCommandView?
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val mainDevice = com.lorrotor.ralnolix.api.Business.getMainDevice(mid)
        val body = JSONObject().let {
            it.put("sid", 0)
            // sid is fixed at 0 and mid comes from the cached main device, not from the mid
            // argument; with no device cached for mid, mainDevice?.mid is null and the key is left
            // out of the body.
            it.put("mid", mainDevice?.mid)
            it.put("param", param)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        client.setDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { jsonResponse ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    com.lorrotor.ralnolix.api.Business.getMainDevice(mid)?.let { device ->
                        device.param = param
                        com.lorrotor.ralnolix.api.Business.updateMainDevice(device)
                    }
                    // Success both updates the cached main device and shows the hint, doing what
                    // sendDeviceParam and sendDelay do separately.
                    view?.showRainDelayHint(callback)
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }

    fun sendSubDeviceParam(hid: String?, mid: String, iotId: String, position: Int, param: String, callback: DelayDuration?) {
        val view = view as DeviceCommandView?
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // The sub-device is picked by mid and list position; sid and mid in the body both come
        // from it, so a position with no cached entry yields a body holding only param.
        val subDevice = com.lorrotor.ralnolix.api.Business.getSubDevice(mid, position)
        val body = JSONObject().let {
            it.put("sid", subDevice?.sid)
            it.put("mid", subDevice?.mid)
            it.put("param", param)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        client.setSubDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { jsonResponse ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    // Only the in-memory param of the cached sub-device changes; no update or save
                    // call follows, unlike the main-device path.
                    com.lorrotor.ralnolix.api.Business.getSubDevice(mid, position)?.let { device ->
                        device.param = param
                    }
                    view?.showRainDelayHint(callback)
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }

    /**
     * Returns the Disposable so the caller can cancel. Unlike sendSubDeviceParam, it takes no
     * callback, and success only hides the loading dialog and updates the cached param.
     */
    fun sendSubDeviceParamForResult(position: Int, hid: String?, mid: String, iotId: String, param: String): Disposable {
        val view = view as DeviceCommandView?
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // The body is built exactly as in sendSubDeviceParam, so a position with no cached
        // sub-device likewise leaves out sid and mid.
        val subDevice = com.lorrotor.ralnolix.api.Business.getSubDevice(mid, position)
        val body = JSONObject().let {
            it.put("sid", subDevice?.sid)
            it.put("mid", subDevice?.mid)
            it.put("param", param)
            it.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        return client.setSubDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    com.lorrotor.ralnolix.api.Business.getSubDevice(mid, position)?.let { device ->
                        device.param = param
                    }
                },
                { _ ->
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                }
            )
    }
}
