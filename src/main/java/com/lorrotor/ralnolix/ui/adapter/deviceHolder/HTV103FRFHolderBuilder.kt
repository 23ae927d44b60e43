/*
 * Base for the HIC406B and HTP115FRF builders. bindAlarms is final, so subclasses inherit its
 * alarm rules, while checkTiDevice and getNextPlanTime are open hooks. bindAlarms chains three
 * steps: base alarms, then the leak icon, then the water-shortage icon. Each step passes on the
 * flag returned by the previous step.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Htv103frDetailHolder
import app.device.holder.Htv103frStatusHolder
import app.device.holder.ImageIconPanelHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel

open class HTV103FRFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    final override fun bindAlarms(
        panel: DevicePanel,
        isOnline: Boolean,
        viewHolder: ImageIconPanelHolder
    ): Boolean {
        val hasAlarms = super.bindAlarms(panel, isOnline, viewHolder)
        // The leak icon ignores isOnline, while the shortage icon needs the panel to be online.
        val hasLeakAlarm = setVisibleIf(viewHolder.alarmIcon2, panel.isWaterLeak, hasAlarms)
        return setVisibleIf(
            viewHolder.alarmIcon3,
            isOnline && panel.isWaterShortage,
            hasLeakAlarm
        )
    }

    open fun checkTiDevice(panel: DevicePanel) {
        Business.isTiDevice(panel.modelCode)
    }

    open fun getNextPlanTime(panel: DevicePanel): String? {
        val device = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        // Asks the sub-device for the plan time of this panel's port; null when the sub-device is
        // not found.
        return device?.getPortNextPlanTime(panel.port)
    }

    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        // viewType 1 gets Htv103frStatusHolder and any other value gets Htv103frDetailHolder.
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return Htv103frStatusHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Htv103frDetailHolder(this, mContext, view)
        }
    }
}
