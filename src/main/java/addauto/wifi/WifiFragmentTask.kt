/*
 * Runs one of two UI updates for the automatic add-device Wi-Fi screen, chosen by kind. Kind 0
 * refreshes the open Wi-Fi list dialog: it sorts the fragment's scan results, gives the adapter a
 * copy and switches between the empty state and the list state. Any other kind re-checks the Next
 * button and the band of the current Wi-Fi link, and on 5 GHz replaces the list dialog with one
 * hint dialog kept in wifi5GDialog. Both paths read and write dialog fields on the fragment and
 * touch views, so the task belongs on the main thread.
 */
package addauto.wifi

import android.view.View
import app.react.ItemComparator
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class WifiFragmentTask(private val fragment: AddAutoWifiFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dialog = fragment.dialog
                // Nothing is refreshed when the list dialog was never created, is hidden, or was
                // set to null by WifiResultCallback or the 5 GHz branch below.
                if (dialog == null || !dialog.isShowing) {
                    return
                }

                val wifis = fragment.wifiList
                val emptyView = dialog.emptyLayout
                val animScan = dialog.spinAnimation
                val animLoading = dialog.loadingIcon
                val animWifi = dialog.wifiIcon

                dialog.wifiList = wifis

                val adapter = dialog.wifiAdapter
                val currentWifiSsid = dialog.deviceMid

                // The two sorts run in turn. Kotlin's sortWith on a list is stable, so the second
                // comparator sets the final order and the first only orders entries the second
                // treats as equal. Lists with zero or one entry skip both sorts.
                if (wifis.size > 1) {
                    wifis.sortWith(ItemComparator(15))
                }

                if (wifis.size > 1) {
                    wifis.sortWith(ItemComparator(16))
                }

                // The adapter works on its own copy of the list
                adapter.wifiList = wifis.clone() as ArrayList<WIFIBean>
                // Logs the identity hashes of the source list and the adapter's list. trimMargin
                // strips the indent and the pipe, so they print on two lines, and the two hashes
                // differ because of the clone.
                Logger2.logError(
                    "WifiSelectAdapter",
                    ("list:" + Integer.toHexString(System.identityHashCode(wifis))
                            + "\n                     |wifis:" + Integer.toHexString(System.identityHashCode(adapter.wifiList))).trimMargin()
                )

                // The adapter gets the fragment's list and the SSID from deviceMid before
                // the list redraws.
                adapter.connectedSsid = currentWifiSsid
                adapter.notifyDataSetChanged()

                // For an empty list, the loading icon spins, the Wi-Fi icon is hidden and the
                // empty layout shows. Otherwise the same animation moves to the Wi-Fi icon, and
                // the empty layout is set to GONE so it takes no space.
                if (dialog.wifiList.isEmpty()) {
                    animLoading.startAnimation(animScan)
                    animWifi.clearAnimation()
                    emptyView.visibility = View.VISIBLE
                    animWifi.visibility = View.INVISIBLE
                } else {
                    emptyView.visibility = View.GONE
                    animWifi.visibility = View.VISIBLE
                    animLoading.clearAnimation()
                    animWifi.startAnimation(animScan)
                }
            }
            else -> {
                // Next is enabled only when the Wi-Fi name is not empty and Business reports the
                // network state as exactly "WIFI". A typed name while on mobile data leaves Next
                // disabled.
                fragment.btnNext.setEnabled(fragment.etWifiName.text.length > 0 && Business.networkState == "WIFI")

                val isOn24GHz = AppUtils.isOn24GHzWifi(fragment.hostContext)
                // On 2.4 GHz the 5 GHz hint is dismissed and set to null, so later checks never see
                // a stale dialog. The Wi-Fi list stays open.
                if (isOn24GHz) {
                    val hint5g = fragment.wifi5GDialog
                    if (hint5g?.isShowing == true) {
                        hint5g.dismiss()
                        fragment.wifi5GDialog = null
                    }
                    return
                }

                // A link that is neither 2.4 GHz nor 5 GHz gets no dialog change here.
                val isOn5GHz = AppUtils.isOn5GHzWifi(fragment.hostContext)
                if (isOn5GHz) {
                    // On 5 GHz the list dialog is dismissed and cleared before the hint can
                    // appear, so a later kind 0 run returns early.
                    val hintLocation = fragment.dialog
                    if (hintLocation?.isShowing == true) {
                        hintLocation.dismiss()
                        fragment.dialog = null
                    }

                    // Only one hint dialog is shown at a time
                    if (fragment.wifi5GDialog?.isShowing == true) {
                        return
                    }
                    if (fragment.locationDialog?.isShowing == true) {
                        return
                    }
                    if (fragment.permissionDialog?.isShowing == true) {
                        return
                    }

                    // The hint can't be cancelled with Back or an outside tap, so the user can
                    // leave it only through one of its two buttons.
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR))
                    builder.dialog.setCancelable(false)
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                        WifiPasswordClickAction(fragment, 6)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                        CallbackDispatcher2(16)
                    )
                    val dialog = builder.create(false)
                    // The dialog is stored before show() so that on the next run the isShowing
                    // check above blocks a second hint.
                    fragment.wifi5GDialog = dialog
                    dialog.show()
                }
            }
        }
    }
}
