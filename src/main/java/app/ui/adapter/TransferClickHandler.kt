/*
 * Handles a click on one row of the sub-device transfer list, as a function object bound to a
 * fixed position and mode. Both modes reach the TransferSubDeviceFragment through the adapter
 * listener's target and do nothing when there is no listener. Mode 0 opens a confirm dialog whose
 * button hands the position to an ActionDispatcher. Other modes undo the row's queued or active
 * transfer and reset the row to WAIT.
 */
package app.ui.adapter

import android.view.View
import app.action.ActionDispatcher
import org.greenrobot.eventbus.EventBus
import app.device.handler.DeviceState
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

// Mode 0 shows the migration hint; any other mode cancels the item's pending transfer.
class TransferClickHandler(
    val adapter: TransferSubDeviceAdapter,
    val position: Int,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> with(adapter.listener ?: return) {
                // Throws a ClassCastException if the listener's target is another type.
                val fragment = target as TransferSubDeviceFragment
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(
                        LocaleText.getText(StringKey.MIGRATE_BT_DEVICE_HINT)
                    )
                    setConfirmButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        fragment.themeColor,
                        ActionDispatcher(position, 27, fragment)
                    )
                }.build(true).show()
            }
            else -> with(adapter.listener ?: return) {
                val fragment = target as TransferSubDeviceFragment
                val items = fragment.deviceItems
                val pending = fragment.pendingIndexes
                items[position].apply {
                    // Rows at ADDING4 or later are left unchanged.
                    if (status < DeviceState.ADDING4) {
                        val selected = fragment.selectedIndex
                        // With selectedIndex 3, clicking row 3 disconnects the device and moves on
                        // to the next one, while clicking row 5, or clicking with no selection,
                        // only drops the position from the pending set.
                        if (selected == null || selected != position) {
                            if (pending.contains(position)) {
                                pending.remove(position)
                            }
                        } else {
                            fragment.selectedIndex = null
                            EventBus.getDefault().post(GatewayHelper.createEventMsg("BleService").apply {
                                action = Action.BLE_EVENT_DISCONNECT_DEVICE
                                data1 = subDevice.did
                            })
                            fragment.connectNextDevice()
                        }
                        // Both branches end here: the row goes back to WAIT, and replaceItem puts
                        // it back at the same position.
                        status = DeviceState.WAIT
                        fragment.deviceAdapter.replaceItem(this, position)
                    }
                }
                Unit
            }
        }
    }
}
