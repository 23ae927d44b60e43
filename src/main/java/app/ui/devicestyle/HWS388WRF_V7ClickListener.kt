/*
 * Dispatches clicks on the HWS388WRF_V7 device screen by the integer type given at construction: 0
 * goes back, 1 opens the settings fragment, 2 shows the sub-device dialog and any other value
 * opens ChartWebActivity. Each instance keeps its fragment and reads or writes that fragment's
 * mid, loadingDialog and sub-device fields when invoked.
 */
package app.ui.devicestyle

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment

import app.dispatch4.TaggedDispatcher as SubDeviceDialogBuilder
import app.dispatch4.TaggedDispatcher as HWS388WRF_V7Callbacks
import app.dialog.SubDeviceDialog

internal class HWS388WRF_V7ClickListener(val fragment: HWS388WRF_V7Fragment, val type: Int) : Function1 <View, Unit> {
    override fun invoke(it: View) {
        when (type) {
            0 -> fragment.goBack()

            1 -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.mid)
                val settingsFragment = HWS388WRF_V7SettingsFragment()
                settingsFragment.arguments = bundle
                fragment.startFragment(settingsFragment)
            }

            2 -> {
                // The list, or an empty one when there is none, is copied so that dropping the
                // first entry leaves the fragment's own list unchanged; three entries become two,
                // and an empty list is left as it is.
                val cloneList = ArrayList(fragment.mainDevice?.subDevices ?: arrayListOf())
                if (cloneList.size >= 1)
                    cloneList.removeAt(0)

                // A dialog that is still showing is dismissed and cleared before loadingDialog is
                // replaced below, so the fragment holds only one at a time.
                val s = fragment.loadingDialog
                if (s != null && s.isShowing) {
                    fragment.loadingDialog?.dismiss()
                    fragment.loadingDialog = null
                }

                // the builder holds the dialog instance; it is configured before being built
                val builder = SubDeviceDialogBuilder(fragment)
                // The cast throws ClassCastException if target is not a SubDeviceDialog.
                val subDeviceDialog = builder.target as SubDeviceDialog
                subDeviceDialog.mid = fragment.mid
                subDeviceDialog.hostCallback = HWS388WRF_V7Callbacks(fragment, 10)
                val dialog = builder.refreshSubDevices()
                fragment.loadingDialog = dialog
                dialog.refreshSubDeviceList()
                fragment.loadingDialog?.show()
            }

            else -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.mid)
                bundle.putInt("addr", fragment.subDeviceIndex)
                val intent = Intent(fragment.getHostContext(), ChartWebActivity::class.java)
                intent.putExtra("data", bundle)
                fragment.startActivity(intent)
            }

        }
    }
}
