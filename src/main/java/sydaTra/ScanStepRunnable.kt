/*
 * Runs one step of the add-device scan flow chosen by mode. Modes 0, 4 and 7 block for a second
 * with Thread.sleep, so they must run on a worker thread, as StopScanHandler does with a new
 * Thread. After the wait they post a new ScanStepRunnable to the UI thread, but only while
 * fragment.isFragmentActive is true. Modes 1, 3, 5 and 6 pop the current fragment. Mode 2 and any
 * value above 7 open the timeout page and stop the presenter. For example, mode 0 waits and then
 * posts mode 3, which calls goBack.
 */
package sydaTra

import android.os.Bundle

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment

import app.util2.AppUtils

/**
 * A generic runnable used by AddMainDeviceFragment during the scanning phase: it either goes back,
 * navigates to the Timeout fragment, or waits a second and posts a follow-up step to the UI thread.
 * The action performed depends on the `mode`.
 *
 * @param fragment The parent fragment, used for navigation and accessing state.
 * @param mode     An integer that determines the specific navigation action to perform.
 */
class ScanStepRunnable(val fragment: AddMainDeviceFragment, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Blocks the calling thread, so running mode 0 on the UI thread would freeze it
                // for a second.
                Thread.sleep(1000L)

                // Skips the follow-up when the fragment is no longer active after the wait, and
                // the ?. drops it when no base activity is found, so nothing is posted for a gone
                // fragment.
                if (fragment.isFragmentActive) {
                    AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                        ScanStepRunnable(fragment, 3)
                    )

                }

            }
            1 -> {
                fragment.goBack()
            }
            2 -> {
                // Builds the same arguments as the else branch: type 0, the Wi-Fi credentials, the
                // device config and the scanned device list.
                val bundle = Bundle()
                bundle.putInt("add_device_branch", fragment.addDeviceBranch)
                bundle.putInt("type", 0)
                bundle.putString("ssid", fragment.mSsid)
                bundle.putString("password", fragment.mPassword)
                bundle.putString("bssid", fragment.mBssid)
                bundle.putString("localIP", fragment.mLocalIp)
                bundle.putParcelable("add_device_config", fragment.deviceConfig)
                bundle.putParcelableArrayList("scanDevs", fragment.addWifiDevBean.scanDevBeans)

                val timeoutFragment = AddMainDeviceTimeoutFragment()
                timeoutFragment.setArguments(bundle)
                fragment.startFragment(timeoutFragment)

                // Marks the timeout as shown before halting the presenter's sending and all its
                // other work.
                fragment.showTimeout = true
                fragment.getPresenter().stopSending()
                fragment.getPresenter().stopAll()
            }
            3 -> {
                fragment.goBack()
            }
            4 -> {
                Thread.sleep(1000L)

                if (fragment.isFragmentActive) {
                    AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                        ScanStepRunnable(fragment, 6)
                    )

                }

            }
            5 -> {
                fragment.goBack()
            }
            6 -> {
                fragment.goBack()
            }
            7 -> {
                Thread.sleep(1000L)

                // Mode 7 is the only branch here that posts mode 2, so it opens the timeout page
                // one second later.
                if (fragment.isFragmentActive) {
                    AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                        ScanStepRunnable(fragment, 2)
                    )

                }

            }
            else -> {
                val bundle = Bundle()
                bundle.putInt("add_device_branch", fragment.addDeviceBranch)
                bundle.putInt("type", 0)
                bundle.putString("ssid", fragment.mSsid)
                bundle.putString("password", fragment.mPassword)
                bundle.putString("bssid", fragment.mBssid)
                bundle.putString("localIP", fragment.mLocalIp)
                bundle.putParcelable("add_device_config", fragment.deviceConfig)
                bundle.putParcelableArrayList("scanDevs", fragment.addWifiDevBean.scanDevBeans)

                val timeoutFragment = AddMainDeviceTimeoutFragment()
                timeoutFragment.setArguments(bundle)
                fragment.startFragment(timeoutFragment)

                fragment.showTimeout = true
                fragment.getPresenter().stopSending()
                fragment.getPresenter().stopAll()
            }
        }
    }
}
