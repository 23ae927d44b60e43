/*
 * Acts as a one-argument callback that either deletes a gateway or confirms a change of receive
 * channel, depending on a mode fixed at construction. In mode 0 the argument is the confirming
 * dialog: the dialog is dismissed, loading is shown and a delete request for the device's mid is
 * sent, with the subscription stored in fragment.disposable. In mode 1 the argument is the picked
 * channel as an Int, and a second confirmation is requested before anything changes.
 */
package device.ui.handlers

import app.widget.ConfirmAction

import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.device3.FunctionConsumer as ConsumerWrapper
import app.device3.FunctionConsumer
import presenters.MidHandler
import presenters.PresenterHandler

import app.util2.StringKey as TextKey
import app.util2.localized

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * 设备命令监听器
 * 处理删除网关及切换接收通道的确认操作
 */
class DeviceCommandListener private constructor(
    val mode: Int,
    val device: MainDevice,
    val fragment: HWG004WRFSettingsFragment
) : Function1<Any?, Unit> {

    /** 选择接收通道 */
    constructor(device: MainDevice, fragment: HWG004WRFSettingsFragment) : this(1, device, fragment)

    /** 删除网关 */
    constructor(fragment: HWG004WRFSettingsFragment, device: MainDevice) : this(0, device, fragment)

    /**
     * 处理设备命令
     * @param p1 参数对象，根据命令类型不同而不同
     */
    override fun invoke(p1: Any?) {
        // The two public constructors differ only in argument order: (device, fragment) gives mode
        // 1 and (fragment, device) gives mode 0, so swapping them turns channel selection into
        // deletion; any mode other than 0 takes the channel branch.
        when (mode) {
            // 删除网关命令
            0 -> {
                val dialog = p1 as BaseDialog
                dialog.dismiss()
                val presenter = fragment.presenter
                val mid = device.mid
                (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                val jsonObject = JSONObject()
                jsonObject.put("mid", mid)
                // The body is the JSON text of an object holding only the mid, sent with a UTF-8
                // JSON media type.
                val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = presenter.client.deleteDevice(requestBody).configuration()
                val lifecycleView = presenter.view!! as BaseMvpFragment<*>
                // The view's bindAutoDispose() converter is applied before subscribing; the first
                // consumer handles emitted results, the second handles errors, and the returned
                // disposable replaces any earlier one kept in fragment.disposable.
                fragment.disposable = observable.`as`(lifecycleView.bindAutoDispose()).subscribe(
                    ConsumerWrapper(29, MidHandler(presenter, mid, 1)),
                    FunctionConsumer(0, PresenterHandler(presenter, 4))
                )
            }
            // 选择接收通道
            else -> {
                val recich = p1 as Int
                // 所选通道与当前通道不同时需要二次确认
                if (recich != device.recich) {
                    // Picking the channel already in use does nothing; any other value opens a
                    // hint whose confirm button passes the new channel to ConfirmAction.
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setMessage(TextKey.DEVICE_CHANNEL_HINT.localized())
                        setConfirmButton(TextKey.BUTTON_OK_TEXT.localized(), ConfirmAction(fragment, device, recich, 1))
                    }.create(false).show()
                }
            }
        }
    }
}
