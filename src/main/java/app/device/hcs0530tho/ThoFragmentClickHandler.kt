/*
 * Maps a numeric kind to one of four click actions of the device fragment: going back, opening the
 * settings fragment, opening the chart web activity, or opening the device event screen in another
 * activity. Every action except going back builds a bundle with the fragment's deviceId under
 * "MID" and its channel under "addr", so each target screen gets the same keys. The instance is
 * used as a one-argument callback whose argument is cast to View, so it must only be registered
 * where a View is passed.
 */
package app.device.hcs0530tho

import android.content.Intent
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOSettingsFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.bundle.BundleUtils

/** Click actions of [HCS0530THOFragment]; [kind] selects the action. */
class ThoFragmentClickHandler(
    private val owner: HCS0530THOFragment,
    private val kind: Int,
) : Function1<Any?, Unit> {
    /**
     * Each branch casts p1 to View, which throws ClassCastException for any other argument; apart
     * from that the view is only handed to BundleUtils.newBundle.
     */
    override fun invoke(p1: Any?) {
        // Kinds other than 0, 1 and 2 all fall into the else branch, so kind 3 and kind -1 both
        // open the event screen.
        when (kind) {
            0 -> {
                val unused = HCS0530THOFragment.defaultIndex
                val view = p1 as View
                owner.popBackStack()
            }
            1 -> {
                val unused = HCS0530THOFragment.defaultIndex
                val view = p1 as View
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", owner.deviceId)
                bundle.putInt("addr", owner.channel)
                val fragment = HCS0530THOSettingsFragment().apply {
                    arguments = bundle
                }
                owner.startFragment(fragment)
            }
            2 -> {
                val unused = HCS0530THOFragment.defaultIndex
                val view = p1 as View
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", owner.deviceId)
                bundle.putInt("addr", owner.channel)
                // Unlike the settings action, the chart screen gets the bundle nested as a single
                // "data" extra rather than as the intent's own extras, so it has to read it back
                // from that key.
                val intent = Intent(owner.hostContext, ChartWebActivity::class.java)
                intent.putExtra("data", bundle)
                owner.startActivity(intent)
            }
            else -> {
                val unused = HCS0530THOFragment.defaultIndex
                val view = p1 as View
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", owner.deviceId)
                bundle.putInt("addr", owner.channel)
                // "port" is written only when both the sub-device and its portNumber are non-null;
                // otherwise the key is absent rather than zero.
                val subDevice = owner.subDevice
                if (subDevice != null) {
                    val portNumber = subDevice.portNumber
                    if (portNumber != null) {
                        bundle.putInt("port", portNumber)
                    }
                }
                val subDevice1 = owner.subDevice
                // SID is written even when subDevice is null, in which case the key holds a null
                // string.
                bundle.putString("SID", subDevice1?.sid)
                bundle.putInt("eventCode", 0)
                // intentOf pairs DeviceActivity as the host with DeviceEventFragment as the screen
                // to show and carries the bundle; the intent is started from hostContext rather
                // than from the fragment.
                val intent = QMUIFragmentActivity.intentOf(
                    owner.hostContext,
                    DeviceActivity::class.java,
                    DeviceEventFragment::class.java,
                    bundle
                )
                owner.hostContext.startActivity(intent)
            }
        }
    }
}
