/*
 * Codes 0 and 1 only redraw the page; any other code runs one step of the realtime poll. The poll
 * turns local time into server time and compares it with page.lastRefreshTime: at or past that
 * time it sends a subscribe request, otherwise a plain state query. Both requests send a JSON body
 * with mid and addr, are tied to the presenter's view lifecycle, pass results through
 * DispatchConsumer to a StateUpdateCallback, and pass errors to a RequestErrorHandler. The two
 * paths differ in dispatch codes (8 or 6), the callback mode (1 or 0) and the error mode (1 or 3).
 */
package app.action

import app.device3.DispatchConsumer
import app.device3.RequestErrorHandler
import app.device3.StateUpdateCallback
import app.util2.Logger2
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Runnable callbacks posted by [HIS019WRF_V3Fragment].
 *
 * [type] values:
 *   0, 1 = refresh the views
 *   else = realtime poll: subscribes to the realtime status once the last
 *          subscription time has passed, otherwise queries the realtime state
 */
class RefreshTask(
    private val page: HIS019WRF_V3Fragment,
    private val type: Int,
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                page.refreshViews()
            }
            1 -> {
                page.refreshViews()
            }
            else -> {
                // Without a flush sub-device there is nothing to poll, so no request is sent.
                if (page.flushSubDevice == null) return
                // apiTimeDiff is scaled by 1000, so it is treated as seconds; for example, local
                // 1,000,000 ms with a difference of -2 gives 998,000.
                val timestamp = System.currentTimeMillis() + Business.apiTimeDiff * 1000
                Logger2.log(
                    page.logTag,
                    "timestamp:$timestamp, lastSubscribeTime:${page.lastRefreshTime}",
                )
                // Equality counts as expired, so a poll landing exactly on the stored time
                // subscribes again.
                if (timestamp >= page.lastRefreshTime) {
                    // subscription expired: subscribe to the realtime status again
                    val presenter = page.getPresenter()
                    val mid       = page.mainDeviceId
                    val addr      = page.flowDeviceAddr
                    val mainDevice = page.mainDevice
                    // With no main device or no iotId this step sends nothing at all; it does not
                    // fall back to the query path.
                    if (mainDevice == null || mainDevice.iotId == null) return
                    // If no cached device is found, the name and product key are null, and
                    // org.json drops a key whose value is put as null.
                    val cachedDevice = Business.getMainDevice(mid)
                    val params  = JSONObject().apply {
                        put("mid",        mid)
                        put("addr",       addr)
                        put("deviceName", cachedDevice?.deviceName)
                        put("productKey", cachedDevice?.productKey)
                    }
                    val body: RequestBody = GatewayHelper.jsonRequestBody(
                        params,
                        "toString(...)",
                        RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                    val observable = presenter.api.subscribeRealtimeStatus(body).configuration()
                    // The presenter's view must be non-null and a BaseMvpFragment here, otherwise
                    // this line throws; the subscription follows that fragment's lifecycle.
                    observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                        DispatchConsumer(8, StateUpdateCallback(presenter, mid, addr, 1)),
                        DispatchConsumer(7, RequestErrorHandler(presenter, 1)),
                    )
                } else {
                    // subscription still active: query the current realtime state
                    val presenter = page.getPresenter()
                    val mid       = page.mainDeviceId
                    val addr      = page.flowDeviceAddr
                    // The query body carries only mid and addr, with no device name or product
                    // key.
                    val params = JSONObject().apply {
                        put("mid",  mid)
                        put("addr", addr)
                    }
                    val body: RequestBody = GatewayHelper.jsonRequestBody(
                        params,
                        "toString(...)",
                        RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                    val observable = presenter.api.queryRealTimeState(body).configuration()
                    observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                        DispatchConsumer(6, StateUpdateCallback(presenter, mid, addr, 0)),
                        DispatchConsumer(7, RequestErrorHandler(presenter, 3)),
                    )
                }
            }
        }
    }
}
