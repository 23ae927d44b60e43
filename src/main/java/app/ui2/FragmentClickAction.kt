/*
 * Handles clicks on the device screen, chosen by kind: going back, opening settings, showing the
 * sub-device dialog, or opening the chart activity. Opening settings and the chart passes the
 * device MID in a Bundle.
 */
package app.ui2

import android.content.Intent
import android.view.View
import app.bundle.BundleUtils
import app.dialog.SubDeviceDialog
import app.dispatch4.TaggedDispatcher
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment

/**
 * Click callbacks of the device screen, selected by [kind].
 */
class FragmentClickAction(
    private val fragment: HWS019WRF_V2Fragment,
    private val kind: Int,
) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        val fragment = this.fragment
        // Every kind needs p1 to be a View. Any other type throws ClassCastException before a
        // branch runs.
        val v = p1 as View
        when (this.kind) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                // The settings fragment receives the device under the key MID in its arguments.
                val bundle = BundleUtils.newBundle(v, "it")
                bundle.putString("MID", fragment.deviceMid)
                val settingsFragment = HWS019WRF_V2SettingsFragment()
                settingsFragment.arguments = bundle
                fragment.startFragment(settingsFragment)
            }
            2 -> {
                val mainDevice = fragment.mainDevice
                var subDevices = mainDevice?.subDevices?.clone() as? ArrayList<*>
                if (subDevices == null) {
                    subDevices = ArrayList<SubDevice>()
                }
                if (subDevices.size >= 1) {
                    subDevices.removeAt(0)
                }
                val loadingDialog = fragment.loadingDialog
                // A loading dialog that is already showing is dismissed and the field is cleared,
                // so it is not left on screen when the field is replaced below.
                if (loadingDialog != null && loadingDialog.isShowing) {
                    val loadingDialog2 = fragment.loadingDialog
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss()
                    }
                    fragment.loadingDialog = null
                }
                val tagged = TaggedDispatcher(fragment)
                val deviceMid = fragment.deviceMid
                // The dispatcher's target must be a SubDeviceDialog. It gets the device MID and,
                // as its host callback, a second dispatcher built with 8, before refreshSubDevices
                // is called.
                val dialog = tagged.target as SubDeviceDialog
                dialog.mid = deviceMid
                dialog.hostCallback = TaggedDispatcher(fragment, 8)
                val dialog2 = tagged.refreshSubDevices()
                // The dialog returned by refreshSubDevices becomes the fragment's loadingDialog.
                // Its list is refreshed, and it is then shown unless the field has become null.
                fragment.loadingDialog = dialog2
                dialog2.refreshSubDeviceList()
                val loadingDialog3 = fragment.loadingDialog
                if (loadingDialog3 != null) {
                    loadingDialog3.show()
                }
            }
            else -> {
                // Every kind from 3 up opens ChartWebActivity with a Bundle under the extra data.
                // The Bundle holds MID and addr, where addr is the fragment's subDeviceIndex.
                val bundle = BundleUtils.newBundle(v, "it")
                bundle.putString("MID", fragment.deviceMid)
                bundle.putInt("addr", fragment.subDeviceIndex)
                val intent = Intent(fragment.getHostContext(), ChartWebActivity::class.java)
                intent.putExtra("data", bundle)
                fragment.startActivity(intent)
            }
        }
    }
}
