/*
 * Serves the pull-to-refresh and load-more gestures of the event list, choosing a request from the
 * fragment's shared events list and its device and type filters. When a device panel or type
 * filter is set, refresh goes through subscribeEventsAscending and load-more through
 * subscribeEventsDescending, with device values parsed from the panel ID. Without filters, refresh
 * calls loadEventList and load-more calls loadNextEventList. Timestamps of items already in the
 * list mark where each request starts, and an empty list on refresh only finishes the refresh with
 * success.
 */
package app.device.handler

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.bundle.BundleUtils
import app.device3.EventPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment

internal class EventRefreshHandler(
    private val fragment: EventFragment
) : OnLoadMoreListener, OnRefreshListener {
    override fun onRefresh(layout: RefreshLayout) {
        val devicePanel = fragment.devicePanel
        val adapterData = fragment.events
        // Either filter alone routes the refresh down the filtered path, so a device panel with a
        // null typeFilter still counts.
        if (devicePanel != null || fragment.typeFilter != null) {
            if (adapterData.isNotEmpty()) {
                var deviceCode: String? = null
                var sn: Int? = null
                var productType: Int? = null
                val devicePanel2 = fragment.devicePanel
                if (devicePanel2 != null) {
                    // This uses the same parsing as the other handlers: two parts give deviceCode
                    // and productType, three also give sn, and any other count keeps parts[0] with
                    // productType 0.
                    val parts = devicePanel2.ID.split("_")
                    if (parts.size == 2) {
                        deviceCode = parts[0]
                        productType = parts[1].toInt()
                    } else if (parts.size == 3) {
                        deviceCode = parts[0]
                        productType = parts[1].toInt()
                        sn = parts[2].toInt()
                    } else {
                        deviceCode = parts[0]
                        productType = 0
                    }
                }
                (fragment.presenter as EventPresenter).subscribeEventsAscending(
                    if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                    deviceCode,
                    productType,
                    sn,
                    (BundleUtils.getItem(1, adapterData) as EventBean).timestamp
                )
                // Returning here skips both finishRefresh calls below.
                return
            }
            // Filtered but empty: there is no timestamp to start from, so no request is sent and
            // only refreshLayout.finishRefresh(true) is called.
            fragment.refreshLayout.finishRefresh(true)
            return
        }
        if (adapterData.isNotEmpty()) {
            // Two timestamps are sent, one from the item BundleUtils.getItem(1, adapterData)
            // returns and one from index 0, together with the list size. The casts and the [0]
            // index rely on the non-empty check above.
            val oldestTimestamp = (BundleUtils.getItem(1, adapterData) as EventBean).timestamp
            val newestTimestamp = adapterData[0].timestamp
            (fragment.presenter as EventPresenter).loadEventList(
                adapterData.size,
                oldestTimestamp,
                newestTimestamp
            )
            return
        }
        // Unfiltered and empty, there is no item to take a timestamp from, so the refresh is
        // closed as successful with no request.
        fragment.refreshLayout.finishRefresh(true)
    }

    override fun onLoadMore(layout: RefreshLayout) {
        val devicePanel = fragment.devicePanel
        val adapterData = fragment.events
        if (devicePanel != null || fragment.typeFilter != null) {
            // This decides whether load-more starts the filtered query over with a null timestamp,
            // or continues from the timestamp of the item at index 0.
            val isEmpty = adapterData.isEmpty()
            var deviceCode: String? = null
            var sn: Int? = null
            var productType: Int? = null
            if (isEmpty) {
                val devicePanel2 = fragment.devicePanel
                if (devicePanel2 != null) {
                    val parts = devicePanel2.ID.split("_")
                    if (parts.size == 2) {
                        deviceCode = parts[0]
                        productType = parts[1].toInt()
                    } else if (parts.size == 3) {
                        deviceCode = parts[0]
                        productType = parts[1].toInt()
                        sn = parts[2].toInt()
                    } else {
                        deviceCode = parts[0]
                        productType = 0
                    }
                }
                (fragment.presenter as EventPresenter).subscribeEventsDescending(
                    if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                    deviceCode,
                    productType,
                    sn,
                    null
                )
            } else {
                // With items shown, the request carries the timestamp at index 0. A selected panel
                // adds its parsed device values; otherwise all three device arguments are null and
                // only the type code applies.
                val devicePanel3 = fragment.devicePanel
                if (devicePanel3 != null) {
                    val parts = devicePanel3.ID.split("_")
                    var productType2: Int? = null
                    var sn2: Int? = null
                    if (parts.size == 2) {
                        deviceCode = parts[0]
                        productType2 = parts[1].toInt()
                    } else if (parts.size == 3) {
                        deviceCode = parts[0]
                        productType2 = parts[1].toInt()
                        sn2 = parts[2].toInt()
                    } else {
                        deviceCode = parts[0]
                        productType2 = 0
                    }
                    (fragment.presenter as EventPresenter).subscribeEventsDescending(
                        if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                        deviceCode,
                        productType2,
                        sn2,
                        (adapterData.get(0)).timestamp
                    )
                    return
                }
                (fragment.presenter as EventPresenter).subscribeEventsDescending(
                    if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                    null,
                    null,
                    null,
                    (adapterData.get(0)).timestamp
                )
                return
            }
            // Only the empty-list branch reaches this point, since the non-empty branches return
            // earlier. Every filtered path thus ends before the unfiltered loadNextEventList call
            // below.
            return
        }
        (fragment.presenter as EventPresenter).loadNextEventList()
    }
}
