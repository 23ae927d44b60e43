/*
 * Handles the outcome of adding one sub-device during a transfer: kind 0 is success, and any other
 * kind is a failure. Both paths mark the fragment's selected row with a status, write it back into
 * the adapter at the same index, clear the selection and start the next device, so devices are
 * processed one after another. Only success posts a home update event. When the fragment or the
 * selection is absent, nothing advances.
 */
package app.device3

import app.device.handler.DeviceState
import app.text.UiHelpers as EventMsgHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment

class TransferSubDeviceCallback(
    val owner: SubDeviceConnPresenter,
    device: SubDevice,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // Only the includeNull flag is read, and only for the log line.
                val includeNull = (result as Optional<ParamVerResponse>).includeNull
                val TAG = owner.tag
                Logger2.logError(TAG, "transferSubDevice 添加成功, $includeNull")
                val msg = EventMsg().apply {
                    target = "HomeFragment"
                }
                // The home screen is told to update before the row changes, and even when the
                // fragment is gone.
                EventMsgHelper.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                val fragment = owner.viewRef as TransferSubDeviceFragment?
                if (fragment != null) {
                    val index = fragment.selectedIndex
                    if (index != null) {
                        val item = fragment.deviceItems[index]
                        item.status = DeviceState.ADD_SUC
                        fragment.deviceAdapter.items[fragment.selectedIndex!!] = item
                        fragment.deviceAdapter.notifyDataSetChanged()
                        // Cleared before moving on, so a repeated callback for this row finds no
                        // selection and does nothing.
                        fragment.selectedIndex = null
                        fragment.connectNextDevice()
                    }
                }
            }
            else -> {

                val TAG = owner.tag
                val ex = result as Throwable
                // Becomes the row's label: the API's display message, or a localized unknown-error
                // text after the throwable is logged.
                var errorMessage = ""
                if (ex is ApiException) {
                    errorMessage = ex.displayMessage
                    Logger2.logError(TAG, "添加失败： $errorMessage")
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(ex, Logger2, TAG)
                    errorMessage = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                }
                val fragment = owner.viewRef as TransferSubDeviceFragment?
                if (fragment != null) {
                    val index = fragment.selectedIndex
                    if (index != null) {
                        val item = fragment.deviceItems[index]
                        item.status = DeviceState.ADD_FAIL
                        item.label = errorMessage
                        fragment.deviceAdapter.items[fragment.selectedIndex!!] = item
                        fragment.deviceAdapter.notifyDataSetChanged()
                        fragment.selectedIndex = null
                        fragment.connectNextDevice()
                    }
                }
            }
        }
    }
}
