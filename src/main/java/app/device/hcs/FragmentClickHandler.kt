/*
 * Handles clicks for the HCS666FRF_X device fragment and picks the action from the kind fixed at
 * construction. Kind 0 pops the back stack, kind 1 opens the settings fragment, and any other
 * value starts the chart web activity. As a Function1<View, Unit> it can stand wherever a click
 * lambda is expected. The fragment supplies the device id, the channel, the host context and the
 * navigation calls.
 */
package app.device.hcs

import android.content.Intent
import android.view.View

import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment

import app.bundle.BundleUtils

class FragmentClickHandler(
    @JvmField val fragment: HCS666FRF_XFragment,
    @JvmField val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // Any kind other than 0 or 1, including negative values, falls through to the chart
        // branch.
        when (kind) {
            0 -> fragment.popBackStack()
            1 -> {
                // Both branches send the same MID and addr (taken from channel). The settings fragment
                // gets them as arguments; the chart activity gets them as a nested bundle under
                // "data".
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.channel)
                val settingsFragment = HCS666FRF_XSettingsFragment()
                settingsFragment.setArguments(bundle)
                fragment.openFragment(settingsFragment)
            }

            else -> {
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.channel)
                val intent = Intent(fragment.getHostContext(), ChartWebActivity::class.java)
                intent.putExtra("data", bundle)
                fragment.startActivity(intent)
            }
        }
    }

}
