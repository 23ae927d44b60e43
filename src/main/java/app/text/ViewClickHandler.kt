/*
 * Handles clicks on an HCS999FRFFragment by kind: 0 pops the back stack, 1 opens the settings
 * fragment, and any other kind starts ChartWebActivity. The last two send a bundle holding the
 * device id as MID and the sub index as addr.
 */
package app.text

import android.content.Intent
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import app.bundle.BundleUtils

class ViewClickHandler(
    val fragment: HCS999FRFFragment,
    val kind: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                HCS999FRFFragment.DEFAULT_INDEX
                fragment.popBackStack()
            }
            1 -> {
                HCS999FRFFragment.DEFAULT_INDEX
                val bundle = BundleUtils.createBundle(view, "it")
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.subIndex)
                val fragment2 = HCS999FRFSettingsFragment()
                fragment2.setArguments(bundle)
                fragment.startFragment(fragment2)
            }
            else -> {
                HCS999FRFFragment.DEFAULT_INDEX
                val bundle2 = BundleUtils.createBundle(view, "it")
                bundle2.putString("MID", fragment.deviceId)
                bundle2.putInt("addr", fragment.subIndex)
                val intent = Intent(fragment.getHostContext(), ChartWebActivity::class.java)
                // Both values travel inside the bundle stored under "data", not as top-level
                // intent extras.
                intent.putExtra("data", bundle2)
                fragment.startActivity(intent)
            }
        }
    }
}
