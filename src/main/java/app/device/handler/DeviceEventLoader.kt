/*
 * Serves the device event list's pull-to-refresh and load-more gestures, using the fragment's
 * eventList as the paging cursor. Load-more asks the presenter's API for a page of pageSize events
 * from the last loaded timestamp and sends success and failure to the presenter through two
 * EventListCallback instances. Refresh passes the first entry's timestamp to the presenter's
 * loadDeviceEvents. Both read the filters (addr, eventCode, mid, port) from the fragment.
 */
package app.device.handler

import app.device3.DeviceEventPresenter
import app.device3.EventListCallback
import app.device3.FunctionConsumer
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.bundle.BundleUtils

class DeviceEventLoader(private val fragment: DeviceEventFragment) : OnLoadMoreListener, OnRefreshListener {

    // Loads older events, starting from the timestamp of the last loaded one
    override fun onLoadMore(loadRequest: RefreshLayout) {
        // With an empty list the cursor stays null, so the request goes out with no start
        // timestamp.
        var l: Long? = null
        if (!fragment.eventList.isEmpty()) {
            l = (BundleUtils.getFromEnd(1, fragment.eventList) as EventBean).timestamp
        }
        val deviceEventPresenter = fragment.getPresenter() as DeviceEventPresenter
        // With no current home, an empty hid is sent.
        val hid = Business.mHome?.hid ?: ""
        val observable = deviceEventPresenter.api.getDeviceEventList(fragment.addr, null, fragment.eventCode, l,
                hid, fragment.mid, fragment.port, deviceEventPresenter.pageSize).configuration()
        // mView is asserted non-null, so load-more needs the presenter's view to be attached.
        val view = deviceEventPresenter.mView!!
        // The subscription is bound through the view's bindAutoDispose, which ties it to the
        // fragment's lifecycle.
        observable.`as`((view as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(FunctionConsumer(11, EventListCallback(deviceEventPresenter, 2) as (Any?) -> Any?),
                        FunctionConsumer(12, EventListCallback(deviceEventPresenter, 3) as (Any?) -> Any?))
    }

    // Reloads events, starting from the timestamp of the newest loaded one
    override fun onRefresh(loadRequest: RefreshLayout) {
        var l: Long? = null
        if (!fragment.eventList.isEmpty()) {
            l = fragment.eventList[0].timestamp
        }
        val deviceEventPresenter = fragment.getPresenter() as DeviceEventPresenter
        deviceEventPresenter.loadDeviceEvents(fragment.eventCode, fragment.mid, fragment.addr,
                fragment.port, l)
    }
}
