/*
 * Turns a view click into one of three navigation actions for a sensor screen, chosen by the kind
 * number given at construction. Kind 0 goes back, kind 1 opens the settings fragment, and any
 * other kind launches the chart activity. Both forward paths pass the device id under "MID" and
 * the sub-device index under "addr".
 */
package app.sensor.actions

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment

class SensorFragmentClickListener(
    private val fragment: SensorFragment,
    private val kind: Int
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (kind) {
            0 -> fragment.goBack()
            1 -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.subDeviceIndex)
                val settingsFragment = SensorSettingsFragment()
                settingsFragment.arguments = bundle
                fragment.openFragment(settingsFragment)
            }
            else -> {
        val bundle = Bundle()
        bundle.putString("MID", fragment.deviceId)
        bundle.putInt("addr", fragment.subDeviceIndex)
        val intent = Intent(fragment.hostContext, ChartWebActivity::class.java)
        // The bundle travels as one nested extra under "data" rather than as the intent's own
        // top-level extras, so the receiving activity must unpack it from that key.
        intent.putExtra("data", bundle)
        fragment.startActivity(intent)
            }
        }
    }
}
