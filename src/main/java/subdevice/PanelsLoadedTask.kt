package subdevice

import app.dialog.SubDeviceDialog
import com.lorrotor.ralnolix.bean.DevicePanel

/**
 * Posted to the UI thread once the sub-device panels of the dialog's gateway are read: the list
 * shows them, with the add placeholder only for a user who may manage the home. kind tells which
 * host posted it (0 fragment, 1 activity); both show the panels the same way.
 */
class PanelsLoadedTask(
    val dialog: SubDeviceDialog,
    val panels: ArrayList<DevicePanel>,
    val canManage: Boolean,
    val kind: Int,
) : Runnable {
    override fun run() {
        dialog.adapter.setDevicePanelsWithPlaceholder(canManage, dialog.mid, panels)
    }
}
