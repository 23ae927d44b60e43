/*
 * Saves a main device's style on the server and uploads image files for it, reporting results to
 * the view. Both methods show a loading dialog first, and every completion path, whether the
 * success lambda or DeviceStyleCallback, hides it again. The view must be attached when either
 * method is called, because both dereference it with !!.
 */
package app.device3

import app.log.LogTag
import app.base.ErrorCallback
import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.OssUploader
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.MainDeviceStyle
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class DeviceStylePresenter : BasePresenter<ErrorCallback>(2, false) {

    val store = LogTag()

    val client: RalnolixClient =
        ServiceGenerator.createRalnolixService(Business.mToken)

    fun setDeviceStyle(style: String, device: MainDevice, toFormalFileIds: String) {

        Logger2.logError(tag, "setDeviceStyle")

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // Only the device's mid and the style string go into the body; Gson serializes
        // MainDeviceStyle's fields as JSON.
        val mainDeviceStyle = MainDeviceStyle(device.mid, style)
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = Gson().toJson(mainDeviceStyle)
        val body = RequestBody.create(mediaType, json)

        client.setDevice(body)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({

            view?.showToast(LocaleText.getText(StringKey.SETTINGS_MODIFY_SUCCEED))
            view?.onErrorRetry()
            (view as BaseMvpFragment<*>?)?.hideLoading()

        }, DeviceStyleCallback(this, 0))

    }

    fun uploadFile(path: String) {

        Logger2.logError(tag, "uploadFile")

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // The upload result arrives through DeviceStyleCallback. Mode 1 receives a String that is
        // passed on to the view, and mode 2 receives the failure.
        OssUploader.uploadImage(view!!, "011", path, DeviceStyleCallback(this, 1), DeviceStyleCallback(this, 2))
    }

}
