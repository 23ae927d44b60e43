/*
 * Click handler for one row of AddAutoMainDeviceAdapter, built with the row position and an action
 * code that picks what a click does. Codes 0 and 2 ask the adapter's listener to add the device at
 * that position. Code 1 opens an EditDialog prefilled with the device name for renaming. Any other
 * code resets the row to WAIT. Every branch stops silently when the adapter has no listener. The
 * other branches read the device from listener.fragment.devices, so position must index that list
 * and the element there must be a BleAutoDeviceBean, or the cast throws.
 */
package app.ui.adapter

import android.view.View
import app.dispatch.RenameDialogAction
import app.text.TextReplace as StringHelper
import app.util2.LocaleText
import app.util2.StringKey
import org.greenrobot.eventbus.EventBus
import app.ble.BleDeviceController
import addauto.wifi.AddAutoFlowAction as CancelClickAction
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog

class AddAutoClickAction(
    private val owner: AddAutoMainDeviceAdapter,
    private val position: Int,
    private val action: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (action) {
            0 -> {
                val listener = owner.listener ?: return
                listener.addDevice(position)
            }
            1 -> {
                val listener = owner.listener ?: return
                val fragment = listener.fragment
                val device = fragment.devices[position] as BleAutoDeviceBean
                val deviceName = device.deviceName

                val nameLabel = LocaleText.getText(StringKey.DEVICE_NAME)
                val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT)
                // The localized hint carries a "[name]" placeholder that is replaced by the
                // device-name label. The result serves as the input hint and is also handed to
                // RenameDialogAction.
                val titleHint = StringHelper.replaceText(hint, "[name]", nameLabel)

                val editBuilder = EditDialog.DialogBuilder(fragment.getHostContext())
                // The dialog is taken from the builder before the setters run. Its title is set on
                // it directly, and the same dialog object is shown once all buttons are attached.
                val dialog = editBuilder.dialog
                dialog.titleText.text = nameLabel

                editBuilder.setHint(titleHint)
                editBuilder.setSingleLine()
                editBuilder.setDefaultValue(deviceName)
                editBuilder.setSelectAllOnFocus()

                val confirmText = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
                editBuilder.setPositiveButton(
                    confirmText,
                    RenameDialogAction(11, titleHint, fragment, device)
                )

                val cancelText = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
                editBuilder.setNegativeButton(cancelText, CancelClickAction(fragment, device, 2))

                dialog.show()
            }
            2 -> {
                val listener = owner.listener ?: return
                listener.addDevice(position)
            }
            else -> {
                val listener = owner.listener ?: return
                val fragment = listener.fragment
                val devices = fragment.devices
                val addQueue = fragment.addQueue

                val device = devices[position] as BleAutoDeviceBean
                val errorCode = device.errorCode
                // Rows whose errorCode is 6, 7 or 8 ignore the click entirely: the code is not
                // cleared and the row state is not touched.
                if (errorCode != null && errorCode == 6) return
                if (errorCode != null && errorCode == 7) return
                if (errorCode != null && errorCode == 8) return

                // Any other code, including null, is cleared before the row goes back to WAIT, so
                // the row no longer carries the earlier failure.
                device.errorCode = null

                val selectedPosition = fragment.selectedPosition
                // Only the row at fragment.selectedPosition releases its connection or device and
                // advances the queue. For example, with selectedPosition 3, a click on row 3 runs
                // this branch, while a click on row 5 only drops row 5 from addQueue.
                if (selectedPosition != null && position == selectedPosition) {
                    if (device.isGateWay) {
                        // A gateway row releases the fragment's bleConnection. The field is then
                        // nulled so the fragment keeps no reference to the released connection.
                        fragment.bleConnection?.let { BleDeviceController.release(it) }
                        fragment.bleConnection = null
                    } else {
                        // A non-gateway row instead posts a delete event on the default EventBus.
                        // The event is created with the "BleService" tag and carries the device's
                        // did in data1.
                        val eventMsg = GatewayHelper.createEventMsg("BleService")
                        eventMsg.action = Action.BLE_EVENT_DELETE_DEVICE
                        eventMsg.data1 = device.bleDeviceInfo.did
                        EventBus.getDefault().post(eventMsg)
                    }
                    // selectedPosition is cleared before startNextAdd() runs, so that call sees no
                    // row selected.
                    fragment.selectedPosition = null
                    fragment.startNextAdd()
                } else {
                    // The contains check leaves addQueue unchanged for a row that was never
                    // queued.
                    if (addQueue.contains(position)) {
                        addQueue.remove(position)
                    }
                }
                // Every path that gets past the 6/7/8 returns ends here, redrawing the row as WAIT
                // through the fragment's adapter.
                fragment.deviceAdapter.updateState(device, position, AddAutoState.WAIT)
            }
        }
    }
}
