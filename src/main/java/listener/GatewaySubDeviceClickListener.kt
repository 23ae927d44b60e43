package listener

import app.device4.DeviceSummary
import callback.SpanSizeCallbackImpl
import app.plan.DeviceSummaryAdapter
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment

/**
 * Clicks in GatewayFragment's sub-device list: a row opens the sub-device at that position and the
 * add cell starts adding one, the same as the grid cells do.
 */
class GatewaySubDeviceClickListener(private val fragment: GatewayFragment) : DeviceSummaryAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, device: DeviceSummary) {
        val panel = device.panels.firstOrNull() ?: return
        SpanSizeCallbackImpl(fragment).onPanelChanged(position, panel)
    }

    override fun onAddClick() {
        SpanSizeCallbackImpl(fragment).onRefresh()
    }
}
