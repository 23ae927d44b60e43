/*
 * A Runnable that writes a sub-device item into the fragment's adapter at the fragment's selected
 * index. Action 0 and every other value take the same path.
 */
package app.device.handler

import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment

class DeviceAddTask(
    private val fragment: TransferSubDeviceFragment,
    private val device: SubDeviceItem,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val adapter = fragment.deviceAdapter
                // The !! throws if no index is selected when the task runs.
                val position = fragment.selectedIndex!!
                adapter.replaceItem(device, position)
            }

            else -> {
                val adapter = fragment.deviceAdapter
                val position = fragment.selectedIndex!!
                adapter.replaceItem(device, position)
            }
        }
    }
}
