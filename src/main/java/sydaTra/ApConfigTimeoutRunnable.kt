/*
 * Reacts to an access-point setup timeout in one of three ways chosen by kind. Kind 0 disconnects
 * the fragment's presenter and posts an UPDATE_HOME event aimed at HomeFragment. Kind 1
 * disconnects, waits one second, then reposts this class with kind 2 on the UI thread if the
 * fragment is still attached. Any other kind copies the fragment's Wi-Fi and config state into a
 * Bundle and opens AddMainDeviceTimeoutFragment.
 */
package sydaTra

import android.os.Bundle
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment
import app.text.UiHelpers
import app.device3.GatewayConnector
import app.util2.AppUtils

class ApConfigTimeoutRunnable(
    val fragment: AddMainDeviceApFragment,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val presenter = fragment.getPresenter()
                presenter.disconnect()
                val msg = EventMsg()
                msg.target = "HomeFragment"
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
            }
            1 -> {
                val presenter = fragment.getPresenter()
                presenter.disconnect()
                // Sleeping here blocks whichever thread runs kind 1, so the screen change is
                // handed back to the UI thread afterwards instead of being done here.
                Thread.sleep(1000)
                // A fragment detached during the wait gets no navigation; a null activity is also
                // skipped by the safe call.
                if (fragment.isAttached) {
                    val baseActivity = AppUtils.getBaseActivity(fragment)
                    baseActivity?.runOnUiThread(ApConfigTimeoutRunnable(fragment, 2))
                }
            }
            else -> {
                val bundle = Bundle()
                bundle.putInt("add_device_branch", fragment.addDeviceBranch)
                bundle.putInt("type", 1)
                bundle.putString("ssid", fragment.mSsid)
                bundle.putString("password", fragment.mPassword)
                bundle.putString("bssid", fragment.mBssid)
                bundle.putString("localIP", fragment.mLocalIp)
                bundle.putParcelable("add_device_config", fragment.addDeviceConfig)
                // This local shadows the fragment property, so the host fragment is reached
                // through this.fragment from here on.
                val fragment = AddMainDeviceTimeoutFragment()
                fragment.arguments = bundle
                this.fragment.openFragment(fragment)
                this.fragment.navigateToTimeout = true
            }
        }
    }
}
