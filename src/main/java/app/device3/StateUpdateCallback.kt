/*
 * Applies a fetched realtime state to the cached sub-device panel found by mid and address, then
 * asks the device fragment to redraw on the UI thread. Both kinds log the response, skip a null or
 * empty state, look up the panel and store the state with a lifetime in seconds. Kind 0 refreshes
 * with task 0. Other kinds also record the response's expire value on the fragment and refresh
 * with task 1.
 */
package app.device3

import app.action.RefreshTask
import app.util2.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RealtimeStateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment

class StateUpdateCallback(
    val owner: app.presenter.BasePresenter<*>,
    val mid: String,
    val address: Int,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val resp = result as Optional<RealtimeStateResponse>
                val TAG = owner.tag

                Logger2.logError(TAG, resp.toString())
                val bean = resp.get()
                // A null or empty state leaves both the cache and the UI untouched.
                if (bean.state?.isNotEmpty() == true) {
                    val deviceList = Business.deviceList
                    val panel = Business.getSubDevicePanel(deviceList, mid, address, 1, 0)
                    if (panel != null) {
                        // The copy differs from the cached panel only in statusParam. The
                        // timestamp check below therefore compares the panel as it would be with
                        // the new state against the cached one, and equal timestamps pass.
                        val tempPanel = panel.copy(statusParam = bean.state)
                        Logger2.logError(
                            TAG,
                            "statusParam ==> tempPanel:${tempPanel.statusParam}, panel:${panel.statusParam}"
                        )
                        // Only apply the fetched state when it is not older than the cached one
                        if (tempPanel.waterStateTime.timeStamp >= panel.waterStateTime.timeStamp) {
                            // Converts the millisecond difference to whole seconds, truncated
                            // toward zero: a timestamp 90,500 ms ahead gives 90, and one 1,500 ms
                            // in the past gives -1.
                            val ttl = (bean.timestamp - System.currentTimeMillis()) / 1000
                            Business.setSubDeviceStatus(mid, address, bean.state, ttl)

                            val fragment = owner.viewRef as HIS019WRF_V3Fragment?
                            if (fragment != null) {
                                // Posted through the activity so the redraw runs on the UI thread;
                                // if no activity is found, the redraw is skipped.
                                AppUtils.getBaseActivity(fragment)
                                    ?.runOnUiThread(RefreshTask(fragment, 0))
                            }
                        }
                    }
                }
            }
            else -> {

                val resp = result as Optional<RealtimeStateResponse>
                val TAG = owner.tag
                Logger2.logError(TAG, resp.toString())
                val bean = resp.get()
                if (bean.state?.isNotEmpty() == true) {
                    val deviceList = Business.deviceList
                    val panel = Business.getSubDevicePanel(deviceList, mid, address, 1, 0)
                    if (panel != null) {
                        val tempPanel = panel.copy(statusParam = bean.state)
                        Logger2.logError(
                            TAG,
                            "statusParam ==> tempPanel:${tempPanel.statusParam}, panel:${panel.statusParam}"
                        )
                        if (tempPanel.waterStateTime.timeStamp >= panel.waterStateTime.timeStamp) {
                            val ttl = (bean.timestamp - System.currentTimeMillis()) / 1000
                            Business.setSubDeviceStatus(mid, address, bean.state, ttl)

                            val fragment = owner.viewRef as HIS019WRF_V3Fragment?
                            if (fragment != null) {
                                // Only this branch records the expiry, and it is set before the
                                // refresh is queued.
                                fragment.lastRefreshTime = bean.expire
                                AppUtils.getBaseActivity(fragment)
                                    ?.runOnUiThread(RefreshTask(fragment, 1))
                            }
                        }
                    }
                }
            }
        }
    }
}
