/*
 * Turns a tap on the device page into navigation, with pageType, fixed per instance, choosing the
 * action: 0 returns to the previous screen, 1 pushes the settings fragment, and any other value
 * launches the chart web activity. Both forward branches build the same bundle from the tapped
 * view, adding the fragment's device id under "MID" and its device index under "addr".
 */
package app.text

import android.content.Intent
import android.view.View
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment

class PFragmentClickListener(
    val fragment: HCS999FRF_PFragment,
    val pageType: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (pageType) {
            0 -> {
                // p1 must be a View in every branch; the cast throws ClassCastException for null
                // or for any other type.
                val it = p1 as View
                fragment.goBack()
            }
            1 -> {
                val bundle = BundleUtils.viewBundle(
                    p1 as View, "it"
                ).apply {
                    putString("MID",
                        fragment.deviceId
                    )
                    putInt("addr",
                        fragment.deviceIndex
                    )
                }
                fragment.startFragment(
                    HCS999FRF_PSettingsFragment().apply {
                        arguments = bundle
                    }
                )
            }
            else -> {
                val bundle = BundleUtils.viewBundle(
                    p1 as View, "it"
                ).apply {
                    putString("MID",
                        fragment.deviceId
                    )
                    putInt("addr",
                        fragment.deviceIndex
                    )
                }
                // The bundle travels as one nested "data" extra, not as top-level intent extras.
                fragment.startActivity(
                    Intent(
                        fragment.hostContext,
                        ChartWebActivity::class.java
                    ).apply {
                        putExtra("data", bundle)
                    }
                )
            }
        }
    }
}
