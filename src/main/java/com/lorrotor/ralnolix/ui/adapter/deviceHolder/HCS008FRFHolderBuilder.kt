/*
 * Picks the holder for HCS008FRF panels: viewType 1 creates a Hcs008TodayUsageHolder and every
 * other value a Hcs008UsageHolder. Each wraps the view that function builds from
 * getIconResId(viewType).
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hcs008TodayUsageHolder
import app.device.holder.Hcs008UsageHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS008FRFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            Hcs008TodayUsageHolder(this, context, function(getIconResId(viewType)))
        } else {
            Hcs008UsageHolder(this, context, function(getIconResId(viewType)))
        }
    }
}
