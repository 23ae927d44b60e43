package tasks

import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment

/**
 * The step after a known Bluetooth device connected on AddSubBleDeviceFragment, posted to the UI
 * thread a second after the success hint: the countdown stops and the add-device screens close, as
 * on the twin AddSubDeviceFragment. kind 0 follows a main device, 1 a sub device; both end alike.
 */
class DeviceAddTask(
    val device: Any?,
    val fragment: AddSubBleDeviceFragment,
    val isMain: Boolean,
    val kind: Int
) : Runnable {
    override fun run() {
        fragment.countDownProgress.stop()
        RalnolixApp.instance.finishAddDeviceActivities()
    }
}
