/*
 * Creates leak-sensor holders for HCS016ARF panels: viewType 1 gives a LeakHolder and other values
 * a LeakSubHolder. It adds alarmIcon2 to the base alarms, driven only by panel.isWaterLeak.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.holder.ImageIconPanelHolder
import deviceholders.LeakHolder
import deviceholders.LeakSubHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS016ARFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            LeakHolder(this, context, function(getIconResId(viewType)))
        } else {
            LeakSubHolder(this, context, function(getIconResId(viewType)))
        }
    }

    override fun bindAlarms(panel: DevicePanel, enable: Boolean, holder: ImageIconPanelHolder): Boolean {
        val super_ = super.bindAlarms(panel, enable, holder)
        // enable is not read here, so the leak icon follows panel.isWaterLeak even when enable is
        // false.
        return setVisibleIf(holder.alarmIcon2, panel.isWaterLeak, super_)
    }
}
