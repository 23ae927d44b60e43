/*
 * Runs a deferred follow-up on one of four screen objects, chosen by kind, and passes along an
 * enabled flag. For kinds 3 and 9 and for the fallback, enabled decides only whether an open
 * dialog is dismissed and cleared first. The recheck or hint that follows runs either way. Kind 6
 * sends enabled to a web page instead. Any kind other than 3, 6 or 9 treats target as
 * AddMainDeviceWifiFragment.
 */
package app.statusbar

import app.util2.WifiPermissionHelper
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

// Runs one of several deferred actions on the target, chosen by kind.
class DeferredStatusAction : Runnable {
    val enabled: Boolean
    val target: Any
    val kind: Int

    constructor(target: Any, enabled: Boolean, i: Int) {
        this.kind = i
        this.target = target
        this.enabled = enabled
    }

    /**
     * This constructor fills the same fields as the other one with the first two parameters
     * swapped, so callers can pass either order.
     */
    constructor(enabled: Boolean, target: Any, i: Int) {
        this.target = target
        this.enabled = enabled
        this.kind = i
    }

    override fun run() {
        if (this.kind == 3) {
            val aDevice = this.target as WifiPermissionHelper?
            if (this.enabled && aDevice!!.settingsDialog != null && aDevice.settingsDialog!!.isShowing) {
                aDevice.settingsDialog!!.dismiss()
                aDevice.settingsDialog = null
                aDevice.showWifiHint()
                return
            } else {
                aDevice!!.showWifiHint()
                return
            }
        }
        // Kind 6 embeds enabled as text, so true calls window.onCompleteMsg('true') in the loaded
        // page.
        if (this.kind == 6) {
            (this.target as ChartWebActivity?)!!.webView.loadUrl("javascript:window.onCompleteMsg('" + this.enabled + "')")
            return
        }
        if (this.kind == 9) {
            val addAutoWifiFragment = this.target as AddAutoWifiFragment?
            if (this.enabled && addAutoWifiFragment!!.locationDialog != null && addAutoWifiFragment.locationDialog!!.isShowing) {
                addAutoWifiFragment.locationDialog!!.dismiss()
                addAutoWifiFragment.locationDialog = null
                addAutoWifiFragment.checkLocationAndWifi()
                return
            } else {
                addAutoWifiFragment!!.checkLocationAndWifi()
                return
            }
        }
        // Any kind not handled above arrives here, and a target of another type throws
        // ClassCastException.
        val addMainDeviceWifiFragment = this.target as AddMainDeviceWifiFragment?
        if (this.enabled && addMainDeviceWifiFragment!!.locationDialog != null && addMainDeviceWifiFragment.locationDialog!!.isShowing) {
            addMainDeviceWifiFragment.locationDialog!!.dismiss()
            addMainDeviceWifiFragment.locationDialog = null
            addMainDeviceWifiFragment.checkLocationState()
        } else {
            addMainDeviceWifiFragment!!.checkLocationState()
        }
    }
}
