/*
 * Handles clicks on the main device page, one fixed action per type code: leave, open the settings
 * page, show the sub-device dialog, or launch ChartWebActivity. Both navigation targets get a
 * Bundle from BundleUtils.newBundle with the main device id under "MID", and the chart also gets
 * the sub-device address under "addr". The dialog branch treats page.progressDialog as the one
 * slot for the dialog currently on screen, clearing any showing dialog before storing and showing
 * the new one.
 */
package app.action

import android.view.View
import app.dialog.SubDeviceDialog
import app.dispatch4.TaggedDispatcher
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment

/**
 * Click callbacks of [HIS019WRF_V3Fragment].
 *
 * [type] values:
 *   0 = leave the page
 *   1 = open [HIS019WRF_V3SettingsFragment]
 *   2 = show the sub-device dialog
 *   else = open the history chart
 */
class HistoryClickHandler(
    private val page: HIS019WRF_V3Fragment,
    private val type: Int,
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        when (type) {
            0 -> {
                page.goBack()
            }
            1 -> {
                val bundle = BundleUtils.newBundle(v, "it").apply {
                    putString("MID", page.mainDeviceId)
                }
                val frag = HIS019WRF_V3SettingsFragment().apply { arguments = bundle }
                page.startFragment(frag)
            }
            2 -> {
                val mid = page.mainDeviceId
                val subs  = page.mainDevice?.subDevices?.let { ArrayList(it) } ?: ArrayList()
                if (subs.size >= 1) subs.removeAt(0)
                // A dialog that is still showing is dismissed and its reference cleared, so the
                // slot holds no stale dialog when the new one is stored below.
                if (page.progressDialog != null && page.progressDialog!!.isShowing) {
                    page.progressDialog?.dismiss()
                    page.progressDialog = null
                }
                val builder = TaggedDispatcher(page)
                (builder.target as SubDeviceDialog).apply {
                    this.mid      = mid
                    this.hostCallback = TaggedDispatcher(page, 7)
                }
                // The returned dialog is stored in the shared slot, its sub-device list is
                // refreshed, and only then is it shown.
                val dialog = builder.refreshSubDevices()
                page.progressDialog = dialog
                dialog.refreshSubDeviceList()
                page.progressDialog?.show()
            }
            else -> {
                val bundle = BundleUtils.newBundle(v, "it").apply {
                    putString("MID", page.mainDeviceId)
                    putInt("addr", page.subDeviceAddr)
                }
                // The whole Bundle travels as one extra named "data", not as separate extras.
                page.startActivity(
                    android.content.Intent(
                        page.getHostContext(),
                        com.lorrotor.ralnolix.ui.activity.ChartWebActivity::class.java
                    ).apply { putExtra("data", bundle) }
                )
            }
        }
    }
}
