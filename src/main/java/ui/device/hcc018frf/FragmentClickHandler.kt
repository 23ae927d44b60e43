/*
 * Handles clicks on the main HCC018FRFFragment screen, and the constructor's action decides what a
 * click does. A click can go back, open the settings fragment, or open ChartWebActivity for the
 * outdoor panel or the sub-device. Each chart launch passes a Bundle under the "data" extra,
 * holding the device id under "MID" and an address.
 */
package ui.device.hcc018frf

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment

class FragmentClickHandler(val fragment: HCC018FRFFragment, val action: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Unit {
        // The argument is cast to View and not used otherwise; a null or non-View argument throws
        // before any action runs.
        p1 as View
        when (action) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                // The settings fragment's arguments carry the sub-device as a Parcelable under
                // "data" and the device id under "MID".
                fragment.startFragment(Bundle().also { b ->
                    b.putParcelable("data", fragment.subDevice)
                    b.putString("MID", fragment.deviceId)
                }.let { b: Bundle -> HCC018FRFSettingsFragment().also { it.arguments = b } })
            }
            2 -> {
                // Without an outdoor panel the click does nothing, and the !! below relies on this
                // check.
                if (fragment.outdoorPanel != null) {
                    val data = Bundle()
                    data.putString("MID", fragment.deviceId)
                    data.putInt("addr", fragment.outdoorPanel!!.addr)
                    fragment.startActivity(
                        Intent(
                            fragment.hostContext,
                            ChartWebActivity::class.java
                        ).also { intent -> intent.putExtra("data", data) })
                }
            }
            else -> {
                val data = Bundle()
                data.putString("MID", fragment.deviceId)
                data.putInt(
                    "addr",
                    fragment.subDeviceAddr
                )
                // The sub-device chart sets port to 1, while the outdoor chart sends no port.
                data.putInt("port", 1)
                fragment.startActivity(
                    Intent(
                        fragment.hostContext,
                        ChartWebActivity::class.java
                    ).also { intent -> intent.putExtra("data", data) })
            }
        }
    }
}
