package app.dispatch


import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment

import app.util2.AppUtils

/**
 * Runs one of several deferred actions on [target]; [kind] selects the action.
 */
class ActionRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    /**
     * Each kind casts target to one fixed type, so a mismatched pair throws ClassCastException.
     * A kind with no branch here throws.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (target as HCS003FRFSettingsFragment)
                    .refreshView()
            }

            1 -> {
                (target as HCS008FRFSettingsFragment)
                    .refreshDeviceInfo()
            }

            5 -> {
                (target as HCS0528ARFSettingsFragment)
                    .refreshViews()
            }

            22 -> {
                (target as HCS999FRFSettingsFragment)
                    .refreshViews()
            }

            26 -> {
                // The activity is finished only if one is found for the fragment.
                val activity =
                    AppUtils.getBaseActivity(target as TiCoreControllerSettingsFragment)
                if (activity != null) {
                    activity.finish()
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
