/*
 * Applies a realtime state response for one sub-device. It looks the device up in
 * Business.deviceList by id and type, writes the new status and clock offset into Business, and
 * asks the device fragment to refresh on the UI thread. Nothing is written when the state string
 * is null or empty, or when no panel matches. caseId selects the refresh code and whether the
 * fragment's lastRefreshTime is updated.
 */
package app.device3

import app.device.hcs008frf.FragmentRefreshTask
import app.util2.AppUtils as FragmentUtils
import app.util2.Logger2
import app.view.DeviceStateView as HCS008FRFView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RealtimeStateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment

class RealtimeStateHandler(
    val stateHolder: DeviceStatePresenter,
    val deviceId: String,
    val deviceType: Int,
    val caseId: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        @Suppress("UNCHECKED_CAST")
        val response = p1 as Optional<RealtimeStateResponse>
        // The wrapper is logged before get(), which is forced non-null, so an empty Optional is
        // still logged before the call fails.
        Logger2.logDebug(stateHolder.tag, response.toString())
        val state = response.get()
        if (state!!.state != null && state.state?.isNotEmpty() == true) {
            val business = Business
            val devices = business.deviceList
            val tempPanel = business.getSubDevicePanel(devices, this.deviceId, this.deviceType, 1, 0)
            if (tempPanel != null) {
                val panel = tempPanel.copy(statusParam = state.state)

                Logger2.logDebug((stateHolder.tag),
                    "statusParam ==> tempPanel:${panel.statusParam}," +
                            " panel:${tempPanel.statusParam}")

                // Only apply the state if it is not older than the current one
                if (panel.waterStateTime.timeStamp >= tempPanel.waterStateTime.timeStamp) {
                    // This is the difference in seconds between the server timestamp and the local
                    // clock. For example, a timestamp 3000 ms ahead of now gives 3.
                    val ts = (state.timestamp - System.currentTimeMillis()) / 1000
                    business.setSubDeviceStatus(this.deviceId, this.deviceType, state.state, ts)
                    val view = stateHolder.view as HCS008FRFView?
                    view?.let {
                        // Any nonzero caseId copies the response's expire value into
                        // lastRefreshTime and posts refresh code 1. caseId 0 leaves
                        // lastRefreshTime alone and posts code 0.
                        if (caseId != 0) {
                            val expire = state.expire
                            (it as HCS008FRFFragment).lastRefreshTime = expire
                        }
                        val fragment = it as HCS008FRFFragment
                        // getBaseActivity can return null, and then no refresh is posted, although
                        // the status was already written.
                        FragmentUtils.getBaseActivity(fragment)
                            ?.runOnUiThread(FragmentRefreshTask(fragment, if (caseId == 0) 0 else 1))
                    }
                }
            }
        }
    }
}
