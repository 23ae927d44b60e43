package sydaTra

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment

/**
 * The step AddSubBleDeviceAction runs on the UI thread once the connected device's attributes
 * still have to be reported (keepAttributes): the page's BleAttributeReporter sends them, and its
 * answer (onBleState) resumes the connect for the last reported did. Kind 1 comes from the error
 * path and kind 2 from the name path; both report alike.
 */
class BleConfirmAction(private val fragment: AddSubBleDeviceFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        fragment.pendingDevice?.let { fragment.presenter.reportAttributes(it) }
    }
}
