/*
 * Handles the timeout screen's buttons: kind 0 either goes back one screen or closes the host
 * activity, and any other kind pops the back stack to AddMainDeviceWifiFragment.
 */
package sydaTra

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import app.util2.AppUtils

class AddMainDeviceTimeoutClickHandler(val fragment: AddMainDeviceTimeoutFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(itemView: View) {
        when (kind) {
            0 -> {
                // An elapsedTime of -1 selects a single pop; any other value finishes the activity
                // if one is found.
                if(fragment.elapsedTime == -1) {
                    fragment.popBackStack()
                } else {
                    val activity = AppUtils.getBaseActivity(fragment)
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }
            else -> fragment.popBackStack(AddMainDeviceWifiFragment::class.java)
        }
    }
}
