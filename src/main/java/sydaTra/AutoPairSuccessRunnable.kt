package sydaTra

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment

// Shows the auto pairing success hint and stops the countdown; both actions do the same.
class AutoPairSuccessRunnable(
    private val fragment: AddSubBleDeviceFragment,
    private val action: Int
) : Runnable {
    /**
     * Action 0 and every other value run the same two steps, so the value passed as action never
     * changes the outcome.
     */
    override fun run() {
        when (action) {
            0 -> {
                // Show success toast
                val message = LocaleText.getText(StringKey.AUTO_PARING_ADD_SUC)
                AppUtils.showToast(message)

                // Close progress
                fragment.countDownProgress.stop()
            }
            else -> {
                // Show success toast
                val message = LocaleText.getText(StringKey.AUTO_PARING_ADD_SUC)
                AppUtils.showToast(message)

                // Close progress
                fragment.countDownProgress.stop()
            }
        }
    }
}
