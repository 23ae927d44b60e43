package sydaTra

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment

/**
 * Click listener for buttons in the "Connection Choose" fragment.
 * It handles going back from the current fragment or proceeding with the current connection step.
 *
 * @param fragment The parent fragment instance (AddMainDeviceConnectionChooseFragment).
 * @param action   0 goes back, 1 passes false with the current step, any other value passes true.
 */
class ConnectionChooseListener(
    val fragment: AddMainDeviceConnectionChooseFragment,
    val action: Int
) : Function1<View, Unit> {

    // Action constants
    private companion object {
        const val ACTION_GO_BACK = 0
        const val ACTION_GO_FORWARD_ENTER_AP = 1
    }

    /**
     * addDeviceStep is force-unwrapped, so it must be set before a forward button is tapped or
     * this throws NullPointerException.
     */
    override fun invoke(it: View) {
        when (action) {
            ACTION_GO_BACK -> {
                fragment.goBack()
            }

            ACTION_GO_FORWARD_ENTER_AP -> {
                fragment.goToStep(false, fragment.currentStep!!)
            }

            else -> {
                fragment.goToStep(true, fragment.currentStep!!)
            }
        }
    }
}
