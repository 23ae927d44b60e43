/*
 * Picks the holder for HCS003FRF panels: viewType 1 creates an HCS003FRFPanelHolder and every
 * other value an HCS003FRFViewHolder. Each holder gets the view that function builds from
 * getIconResId of that viewType.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.HCS003FRFPanelHolder
import app.device.holder.HCS003FRFViewHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS003FRFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            HCS003FRFPanelHolder(this, context, function(getIconResId(viewType)))
        } else {
            HCS003FRFViewHolder(this, context, function(getIconResId(viewType)))
        }
    }
}
