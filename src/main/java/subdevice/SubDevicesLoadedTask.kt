package subdevice

import app.device4.DeviceSummary
import app.dialog.SubDeviceDialog

/**
 * Like PanelsLoadedTask, for the dialog's device-list mode: the panels of every sub device of the
 * gateway are shown, with the add placeholder only for a user who may manage the home. kind tells
 * which host posted it (0 fragment, 1 activity).
 */
class SubDevicesLoadedTask(
    val dialog: SubDeviceDialog,
    val devices: ArrayList<DeviceSummary>,
    val canManage: Boolean,
    val kind: Int,
) : Runnable {
    override fun run() {
        dialog.adapter.setDevicePanelsWithPlaceholder(canManage, dialog.mid, ArrayList(devices.flatMap { it.panels }))
    }
}
