/*
 * Handles clicks on the HCS0528ARF device screen, where kind picks between going back, opening the
 * settings fragment and opening the chart activity. Both forward paths pass the same bundle keys,
 * so their receivers find the gateway id under "MID" and the sub device index under "addr".
 */
package app.device.callback

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment

/**
 * Click handler of the HCS0528ARF device screen; [kind] selects going back,
 * opening the settings or opening the chart.
 */
class HcsFragmentClickListener(
    private val kind: Int,
    private val fragment: HCS0528ARFFragment
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                // Kind 0 leaves the clicked view unused and simply navigates back.
                fragment.goBack()
            }
            1 -> {
                with(fragment) {
                    val bundle = Bundle()
                    bundle.putString("MID", mainDeviceId)
                    bundle.putInt("addr", subDeviceIndex)
                    // A new settings fragment is built on every click and receives a copy of the
                    // screen's current ids through its arguments.
                    val fragment = HCS0528ARFSettingsFragment()
                    fragment.setArguments(bundle)
                    startFragment(fragment)
                    Unit
                }
            }
            else -> {
                with(fragment) {
                    val bundle = Bundle()
                    bundle.putString("MID", mainDeviceId)
                    bundle.putInt("addr", subDeviceIndex)
                    val intent = Intent(getHostContext(), ChartWebActivity::class.java)
                    // The bundle travels nested as one "data" extra rather than as separate
                    // extras, so the chart activity must unpack it from that key.
                    intent.putExtra("data", bundle)
                    startActivity(intent)
                    Unit
                }
            }
        }
    }
}
