/*
 * Sends a sub-device's style to the server as a JSON body, adding the optional parameter when one
 * is given, or uploads an image by path through OssUploader. Both paths show the fragment's
 * loading dialog first, and their outcomes go to SubDeviceCallback instances built with a code of
 * 0, 1 or 2.
 */
package app.device3

import app.base.ShareCallback
import app.base.SubDeviceSender
import app.presenter.BasePresenter
import app.log.LogTag
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.OssUploader
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.SubDeviceParamStyle
import com.lorrotor.ralnolix.bean.SubDeviceStyle
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SubDeviceStylePresenter : BasePresenter<ShareCallback>(2, false), SubDeviceSender {

    val store = LogTag()

    /**
     * The client is built once, with the value Business.mToken holds when the presenter is
     * constructed.
     */
    val client: RalnolixClient =
        ServiceGenerator.createRalnolixService(Business.mToken)

    override fun setSubDevice(
        HID: String,
        iotId: String,
        style: String,
        device: SubDevice,
        toFormalFileIds: String,
        subDeviceParam: String?,

        ): Disposable? {

        Logger2.logError(tag, "setSubDevice")

        // Returns null before the loading dialog appears, so callers must handle a null
        // Disposable.
        if (device.mid == null) return null

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val src: RequestBody

        // A null or empty subDeviceParam both choose the three-field SubDeviceStyle body; for
        // example, "" sends only sid, mid and style.
        if (subDeviceParam?.isNotEmpty() == true) {

            val sub = SubDeviceParamStyle(device.sid, device.mid ?: return null, style, subDeviceParam)
            val gson = Gson().toJson(sub)
            src = gson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        } else {

            val sub = SubDeviceStyle(device.sid, device.mid ?: return null, style)
            val gson = Gson().toJson(sub)
            src = gson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }

        // The view must be attached here, since its fragment supplies the auto-dispose binding; a
        // failed request goes to SubDeviceCallback with code 0.
        return client
            .setSubDevice(src)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({

                view?.complete()

                (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.SETTINGS_MODIFY_SUCCEED))

            }, SubDeviceCallback(this, 0))
    }

    override fun uploadFile(path: String) {

        Logger2.logError(tag, "uploadFile")

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // Requires an attached view; the two callbacks differ only in their codes, 1 and 2.
        OssUploader.uploadImage(view!!, "011", path, SubDeviceCallback(this, 1), SubDeviceCallback(this, 2))
    }
}
