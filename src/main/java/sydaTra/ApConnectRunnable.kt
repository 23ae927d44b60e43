/*
 * Handles the failed result of an access-point connection in two stages chosen by kind. Kind 0
 * disconnects the fragment's presenter, waits one second, and, if the fragment is still attached,
 * reposts this class with the same result and kind 1 on the UI thread. Any other kind opens
 * AddMainDeviceTimeoutFragment with the Wi-Fi and config state, plus the result code, elapsed
 * countdown time and scanned devices.
 */
package sydaTra

import android.os.Bundle
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment
import app.apconfig.ApConnectResult
import app.device3.GatewayConnector
import app.util2.AppUtils

class ApConnectRunnable(
    val fragment: AddMainDeviceApFragment,
    val result: ApConnectResult,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val presenter = fragment.getPresenter()
                presenter.disconnect()
                // The one-second sleep blocks the thread running kind 0, so the UI work is
                // deferred to runOnUiThread.
                Thread.sleep(1000)
                if (fragment.isAttached) {
                    val baseActivity = AppUtils.getBaseActivity(fragment)
                    baseActivity?.runOnUiThread(ApConnectRunnable(fragment, result, 1))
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
                bundle.putInt("errCode", result.resultCode)
                // Elapsed time is narrowed to Int before being stored.
                bundle.putInt("elapsedTime", fragment.countDownProgress.elapsedTime.toInt())
                bundle.putParcelableArrayList("scanDevs", fragment.addWifiDevBean.scanDevBeans)
                val fragment = AddMainDeviceTimeoutFragment()
                fragment.arguments = bundle
                this.fragment.openFragment(fragment)
                this.fragment.navigateToTimeout = true
            }
        }
    }
}
