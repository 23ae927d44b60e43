/*
 * Handles clicks on the device event screen, choosing the action by the kind given at
 * construction: kind 0 leaves the screen, and any other kind opens the event zone screen for the
 * same device.
 */
package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventZoneFragment
import app.bundle.BundleUtils

class DeviceEventClickListener(private val fragment: DeviceEventFragment, private val kind: Int) : Function1<View, kotlin.Unit> {

    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                fragment.popBackStack()
            }
            else -> {
                // The new screen gets the fragment's mid and addr under "MID" and "addr", so both
                // must be set on the fragment before this click fires.
                val bundle = BundleUtils.newBundle(it, "it").apply {
                    putString("MID", fragment.mid)
                    putInt("addr", fragment.addr)
                }
                val eventZoneFragment = EventZoneFragment()
                eventZoneFragment.setArguments(bundle)
                fragment.startFragment(eventZoneFragment)
            }
        }
    }
}
