/*
 * Handles clicks on the HCS008FRF device screen, with `kind` choosing the action. Kind 0 goes
 * back. Each other kind builds a bundle holding the main device ID under "MID" and the sub-device
 * index under "addr", then opens a different destination with it. Kind 1 pushes the settings
 * fragment, kind 2 opens the chart activity, and every other kind opens the device event list.
 */
package app.device.hcs008frf

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class HomeFragmentClickListener(
    val fragment: HCS008FRFFragment,
    val kind: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                fragment.goBack()
            }

            1 -> {
                val hcs008frfFragment = fragment
                val bundle = Bundle()
                bundle.putString("MID", hcs008frfFragment.mainDeviceId)
                bundle.putInt("addr", hcs008frfFragment.subDeviceIndex)
                val settingsFragment = HCS008FRFSettingsFragment()
                // The settings fragment reads its device from these arguments, so both keys must
                // be set before `startFragment`.
                settingsFragment.setArguments(bundle)
                hcs008frfFragment.startFragment(settingsFragment)
            }

            2 -> {
                val hcs008frfFragment = fragment
                val bundle = Bundle()
                bundle.putString("MID", hcs008frfFragment.mainDeviceId)
                bundle.putInt("addr", hcs008frfFragment.subDeviceIndex)
                val intent = Intent(hcs008frfFragment.getHostContext(), ChartWebActivity::class.java)
                // The chart activity gets the whole bundle nested under the "data" extra, not as
                // separate extras.
                intent.putExtra("data", bundle)
                hcs008frfFragment.startActivity(intent)
            }

            else -> {
                val hcs008frfFragment = fragment
                val bundle = Bundle()
                bundle.putString("MID", hcs008frfFragment.mainDeviceId)
                bundle.putInt("addr", hcs008frfFragment.subDeviceIndex)
                val subDevice = hcs008frfFragment.subDevice
                if (subDevice != null) {
                    val portNumber = subDevice.portNumber
                    // "port" is put only when the sub-device and its port number are both known;
                    // otherwise the key is absent.
                    if (portNumber != null) {
                        bundle.putInt("port", portNumber)
                    }
                }
                val subDevice2 = hcs008frfFragment.subDevice
                // "SID" is stored as null when there is no sub-device.
                bundle.putString("SID", subDevice2?.sid)
                bundle.putInt("eventCode", 0)
                // The event fragment is hosted in `DeviceActivity` through QMUI's `intentOf`, and
                // the activity is started from the host context instead of the fragment.
                val intent = QMUIFragmentActivity.intentOf(hcs008frfFragment.getHostContext(), DeviceActivity::class.java, DeviceEventFragment::class.java, bundle)
                hcs008frfFragment.getHostContext().startActivity(intent)
            }
        }
    }
}
