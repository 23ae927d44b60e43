/*
 * When an InfoDialog action fires, fills the fragment's Wi-Fi fields from the chosen bean, then
 * dismisses and clears the list dialog; both kinds do the same.
 */
package addauto.wifi

import app.dialog.InfoDialog
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment

class WifiResultCallback(
    private val fragment: AddAutoWifiFragment,
    private val bean: WIFIBean,
    private val kind: Int
) : Function1<InfoDialog, Unit> {
    override fun invoke(infoDialog: InfoDialog) {
        when (kind) {
            0 -> {
                // Setting dialog to null makes a later WifiFragmentTask kind 0 run return early
                // instead of refreshing a closed list.
                AddAutoWifiFragment.fillWifiFields(fragment, bean)
                fragment.dialog?.dismiss()
                fragment.dialog = null
            }
            else -> {
                AddAutoWifiFragment.fillWifiFields(fragment, bean)
                fragment.dialog?.dismiss()
                fragment.dialog = null
            }
        }
    }
}
