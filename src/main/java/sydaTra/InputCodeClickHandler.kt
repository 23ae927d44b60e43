/*
 * Handles the two actions on the manual code-entry screen. Kind 0 navigates back. Any other kind
 * submits the typed code to the presenter's scanDeviceCode. It first tries with the device
 * config's model codes as a filter, then without a filter if that returned null or no config is
 * set.
 */
package sydaTra

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import app.device3.ScanPresenter

class InputCodeClickHandler(
    val fragment: AddDeviceInputCodeFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                try {
                    val verifyCode = fragment.etVerifyCode.text.toString()
                    if (fragment.deviceConfig != null) {
                        val presenter = fragment.getPresenter()
                        val allModelCodes = fragment.deviceConfig?.allModelCodes
                        // Model codes are converted to an IntArray for the filtered call; a config
                        // without them passes null.
                        val intResult = if (allModelCodes != null)
                            allModelCodes.toIntArray()
                        else
                            null
                        // A non-null result ends here; a null one falls through, so the same code
                        // can be scanned twice, the second time unfiltered.
                        if (presenter.scanDeviceCode(verifyCode, false, intResult) != null) {
                            return
                        }
                    }
                    fragment.getPresenter().scanDeviceCode(verifyCode, false, null)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
