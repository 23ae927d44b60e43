/*
 * Handles the clicks and callbacks on the device-choosing screen. actionId selects the branch and
 * also fixes the runtime type expected for the argument: a Context for 2, an InfoDialog for 3 and
 * a View for all others. The branches toggle or retry the auto search, show the search-failure
 * layout, switch to tab 1, stop scanning and leave, or open AddAutoMainFragment or the scan-code
 * hint fragment.
 */
package app.sydatia

import android.content.Context
import android.os.Bundle
import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.addDevice.AddDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

class ChooseAllDeviceClickAction(
    val fragment: ChooseAllDeviceFragment,
    val actionId: Int
) : ((Any) -> Unit) {
    /**
     * p1 is cast inside each branch, so a caller passing the wrong type for its actionId gets a
     * ClassCastException.
     */
    override fun invoke(p1: Any) {
        when(actionId) {
            0 -> {
                val view = p1 as View
                // Acts as a toggle: a hidden panel is shown and a search is started, while a
                // visible one is reset instead.
                if (fragment.lyAutoSearch.visibility == View.GONE) {
                    fragment.lyAutoSearch.visibility = View.VISIBLE
                    fragment.startAutoSearch()
                } else {
                    fragment.resetSearchView()
                }
            }
            1 -> {
                val view = p1 as View
                val args = Bundle()
                // The fragment's TAG travels to AddAutoMainFragment under the "target" key.
                args.putString("target", fragment.TAG)
                fragment.startFragment(AddAutoMainFragment().apply {
                    this.arguments = args
                })
            }
            2 -> {
                val context = p1 as Context
                // Hides the search, hint and Bluetooth layouts and leaves only the failure layout
                // visible.
                fragment.lyAutoSearchDevice.visibility = View.GONE
                fragment.tvAutoSearchHint.visibility = View.GONE
                fragment.lyBluetooth.visibility = View.GONE
                fragment.lySearchFail.visibility = View.VISIBLE
            }
            3 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.tabHost.setCurrentTab(1)
            }
            4 -> {
                val view = p1 as View
                // Scanning is stopped before the fragment is popped.
                fragment.stopScan()
                fragment.popBackStack()
            }
            5 -> {
                val view = p1 as View
                // Retry path: shows the hint again, hides the failure layout and restarts the
                // search.
                fragment.tvAutoSearchHint.visibility = View.VISIBLE
                fragment.lySearchFail.visibility = View.GONE
                fragment.startAutoSearch()
            }
            else -> {
                val view = p1 as View
                val args = Bundle()
                fragment.startFragment(AddDeviceScanCodeHintFragment().apply {
                    this.arguments = args
                })
                // The search view is reset after the hint fragment has been started.
                fragment.resetSearchView()
            }
        }
    }
}
