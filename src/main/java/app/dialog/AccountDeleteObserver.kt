package app.dialog

import com.lorrotor.ralnolix.bean.WIFIBean

/**
 * Listener of the Wi-Fi list dialog (WifiConnectingDialog.tipListener): a network picked from the
 * list, or a tap on the router-settings link of its hint.
 */
interface AccountDeleteObserver {
    fun openSydaTia()

    fun onWifiSelected(selectedWifi: WIFIBean)
}
