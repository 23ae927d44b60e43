package sydaTra

import android.os.Bundle

import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiErrFragment

import app.util2.AppUtils

/**
 * A generic runnable for navigating to the WiFi error fragment from the main AddDeviceFragment.
 * The action performed depends on the `mode`.
 *
 * @param fragment The parent fragment, used for navigation and accessing state.
 * @param bean     The AddScanDevBean containing context about the scanned device.
 * @param mode     0 and 1 open the error page; any other value waits a second and
 *                 then posts mode 1 to the UI thread.
 */
class WifiErrNavigator(
    val fragment: AddMainDeviceFragment,
    val bean: AddScanDevBean,
    val mode: Int
) : Runnable {

    /**
     * Modes 0 and 1 start a fragment and must run on the UI thread. Any other mode blocks for a
     * second, so it belongs on a worker thread.
     */
    override fun run() {
        when (mode) {
            0 -> {
                val bundle = Bundle()
                bundle.putParcelable("addScanDev", this.bean)
                // The bundle carries the credentials, scan lists and elapsed countdown time of
                // this attempt to the error page.
                bundle.putStringArrayList("wifi_list", this.fragment.scanDevices)
                bundle.putInt("type", 0)
                bundle.putString("ssid", this.fragment.mSsid)
                bundle.putString("password", this.fragment.mPassword)
                bundle.putString("bssid", this.fragment.mBssid)
                bundle.putString("localIP", this.fragment.mLocalIp)
                // groupCode is null when deviceConfig is null.
                bundle.putString("groupCode", this.fragment.deviceConfig?.model)
                bundle.putInt("elapsedTime", this.fragment.countDownProgress.elapsedTime.toInt())
                bundle.putParcelableArrayList("scanDevs", this.fragment.addWifiDevBean.scanDevBeans)

                val wifiErrFragment = AddMainDeviceWifiErrFragment()
                wifiErrFragment.setArguments(bundle)
                this.fragment.startFragment(wifiErrFragment)

                this.fragment.getPresenter().stopSending()
                this.fragment.getPresenter().stopAll()
            }

            // Same as mode 0. This is the mode the delayed path posts.
            1 -> {
                val bundle = Bundle()
                bundle.putParcelable("addScanDev", this.bean)
                bundle.putStringArrayList("wifi_list", this.fragment.scanDevices)
                bundle.putInt("type", 0)
                bundle.putString("ssid", this.fragment.mSsid)
                bundle.putString("password", this.fragment.mPassword)
                bundle.putString("bssid", this.fragment.mBssid)
                bundle.putString("localIP", this.fragment.mLocalIp)
                bundle.putString("groupCode", this.fragment.deviceConfig?.model)
                bundle.putInt("elapsedTime", this.fragment.countDownProgress.elapsedTime.toInt())
                bundle.putParcelableArrayList("scanDevs", this.fragment.addWifiDevBean.scanDevBeans)

                val wifiErrFragment = AddMainDeviceWifiErrFragment()
                wifiErrFragment.setArguments(bundle)
                this.fragment.startFragment(wifiErrFragment)

                this.fragment.getPresenter().stopSending()
                this.fragment.getPresenter().stopAll()
            }

            else  -> {
                // Blocks the calling thread for one second before handing off to the UI thread.
                Thread.sleep(1000L)

                // If the fragment was left during the wait, nothing is posted. A null activity
                // also drops the follow-up.
                if (this.fragment.isFragmentActive) {
                    AppUtils.getBaseActivity(this.fragment)?.runOnUiThread(
                        WifiErrNavigator(this.fragment, this.bean, 1)
                    )
                }
            }
        }
    }
}
