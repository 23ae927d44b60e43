/*
 * Creates rain holders for HCS044FRF panels: viewType 1 gives a RainStatusHolder and other values
 * a RainDetailHolder. It adds alarmIcon1 to the base alarms, driven by panel.isFreeze.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.holder.ImageIconPanelHolder
import app.device.holder.RainDetailHolder
import app.device.holder.RainStatusHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS044FRFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            RainStatusHolder(this, context, function(getIconResId(viewType)))
        } else {
            RainDetailHolder(this, context, function(getIconResId(viewType)))
        }
    }

    override fun bindAlarms(panel: DevicePanel, enable: Boolean, holder: ImageIconPanelHolder): Boolean {
        val super_ = super.bindAlarms(panel, enable, holder)
        // No threshold is compared and enable is not read: the icon follows panel.isFreeze
        // directly, combined with the superclass result.
        return setVisibleIf(holder.alarmIcon1, panel.isFreeze, super_)
    }
}
