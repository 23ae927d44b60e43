/*
 * Sends configuration changes for a gateway and its sub-devices to the Ralnolix service and
 * reports each outcome to a DeviceActionCallback view. The changes covered are rename, parameter,
 * sub-device parameter, channel, work mode and deletion. Each method follows the same sequence:
 * show the loading dialog if a view is attached, build a JSON body, and post it through the
 * client. The subscription is bound to the fragment through bindAutoDispose. On success it hides
 * the loading and calls a view callback, and on failure it hides the loading and calls
 * handleError. renameDevice and setDeviceParam instead hand their outcomes to ParamUpdateHandler
 * and ErrorToastCallback2.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice

import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import app.base.DeviceActionCallback
import app.model.DeviceSettingModel
import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException

class DeviceSettingPresenter : BasePresenter<DeviceActionCallback?>(2, false) {
    /**
     * Exposed to Java callers as a plain field.
     */
    @JvmField
    val model = DeviceSettingModel()
    /**
     * Created once, using Business.mToken as it is when this presenter is constructed.
     */
    private val ralnolixClient: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * 修改设备名称
     * @param MID 网关 mid
     * @param iotId 设备 iotId
     * @param name 设备新名称
     * */
    fun renameDevice(MID: String, iotId: String, name: String): Disposable {
        // The dialog is shown only for an attached view, but the request below takes view!!
        // anyway. So the view must be attached when this is called.
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // The body is a JSON object with mid and the new name, sent as UTF-8 application/json.
        val jsonObject = JSONObject()
        jsonObject.put("mid", MID)
        jsonObject.put("name", name)
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        // The trailing numbers are passed unchanged to the handler objects, here 1 for success and
        // 0 for error. setDeviceParam passes 0 and 1 instead.
        return ralnolixClient.setDevice(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(ParamUpdateHandler(this, MID, name, 1), ErrorToastCallback2(this, 0))
    }

    /**
     * 修改设备参数
     * @param MID 网关 mid
     * @param iotId 设备 iotId
     * @param param 设备参数
     * */
    fun setDeviceParam(MID: String, iotId: String, param: String): Disposable {
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val jsonObject = JSONObject()
        jsonObject.put("mid", MID)
        // param is put as a String, so it is sent as a quoted JSON string, not as a nested object.
        jsonObject.put("param", param)
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        return ralnolixClient.setDevice(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(ParamUpdateHandler(this, MID, param, 0), ErrorToastCallback2(this, 1))
    }

    /**
     * 设置子设备参数
     * @param mid 网关 mid
     * @param deviceId 设备 id
     * @param param 设备参数
     * @param device 要设置的子设备
     * */
    fun setSubDeviceParam(mid: String?, deviceId: String?, param: String, device: SubDevice) {
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val jsonObject = JSONObject()
        // For sub-devices, sid and mid are read from the device object, not from the mid or
        // deviceId arguments.
        jsonObject.put("sid", device.sid)
        jsonObject.put("mid", device.mid)
        jsonObject.put("param", param)
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        // The Disposable is not returned here, so the caller cannot cancel this request. Success
        // hides the loading and calls onCancel.
        ralnolixClient.setSubDevice(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                (view as BaseMvpFragment<*>).hideLoading()
                (view as DeviceActionCallback).onCancel()
            }) { throwable: Throwable ->
                (view as BaseMvpFragment<*>).hideLoading()
                // Network and parsing errors, and failure codes (ApiException), go to handleError.
                handleError(throwable)
            }
    }

    /**
     * 修改设备频道 ，支持多频道移除/添加
     *
     * @param mid 网关 mid
     * @param deviceId 设备 id
     * @param ch 设备频道
     *
     * */
    fun setDeviceChannel(ch: Int, mid: String?, deviceId: String?): Disposable {
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val jsonObject = JSONObject()
        jsonObject.put("mid", mid)
        // ch is sent as the integer field recich, and the same value is passed to onModeChanged on
        // success.
        jsonObject.put("recich", ch)
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        return ralnolixClient.setDevice(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                (view as BaseMvpFragment<*>).hideLoading()
                (view as DeviceActionCallback).onModeChanged(ch)
            }) { throwable: Throwable ->
                (view as BaseMvpFragment<*>).hideLoading()
                // Network and parsing errors, and failure codes (ApiException), go to handleError.
                handleError(throwable)
            }
    }

    /**
     * 配置设备工作模式
     * @param MID 网关 mid
     * @param iotId 设备 iotId
     */

    fun setDeviceMode(MID: String, iotId: String): Disposable {
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // The gateway is looked up by MID. If none is found, deviceName and productKey are null,
        // and org.json's put removes a key given a null value, so both keys are left out.
        val device: MainDevice? = Business.getMainDevice(MID)
        val jsonObject = JSONObject()
        jsonObject.put("deviceName", device?.deviceName)
        jsonObject.put("productKey", device?.productKey)
        jsonObject.put("mid", MID)
        // addr, port, mode and param are fixed here. Only the device identity changes from one
        // call to the next.
        jsonObject.put("addr", 0)
        jsonObject.put("port", 1)
        jsonObject.put("mode", 0)
        jsonObject.put("param", "")
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        return ralnolixClient.setDeviceMode(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                (view as BaseMvpFragment<*>).hideLoading()
                (view as DeviceActionCallback).onDisconnect()
            }) { throwable: Throwable ->
                (view as BaseMvpFragment<*>).hideLoading()
                // Network and parsing errors, and failure codes (ApiException), go to handleError.
                handleError(throwable)
            }
    }

    /**
     * 删除设备
     * @param iotId 设备 iotId
     * @param MID 网关 mid
     * @param deviceName 设备名称
     */

    fun deleteDevice(iotId: String?, MID: String, deviceName: String?): Disposable {
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // Deletion sends only the gateway mid, and success calls onRetry.
        val jsonObject = JSONObject()
        jsonObject.put("mid", MID)
        val body: RequestBody =
            jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull())
        return ralnolixClient.deleteDevice(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                (view as BaseMvpFragment<*>).hideLoading()
                (view as DeviceActionCallback).onRetry()
            }) { throwable: Throwable ->
                (view as BaseMvpFragment<*>).hideLoading()
                // Network and parsing errors, and failure codes (ApiException), go to handleError.
                handleError(throwable)
            }
    }

    /** ApiException messages (failure codes included) go to the user; anything else shows a generic text. */
    private fun handleError(throwable: Throwable) {
        (view as BaseMvpFragment<*>?)?.showErrorMessage(
            if (throwable is ApiException) throwable.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR)
        )
    }
}
