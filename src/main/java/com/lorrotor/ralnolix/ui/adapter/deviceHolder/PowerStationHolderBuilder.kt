/*
 * Builds the power-station card like the base builder, except that viewType 1 gets a
 * PowerStationPowerHolder and every other view type a PowerStationCompactHolder, both on the
 * layout chosen by getIconResId.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.PowerStationCompactHolder
import app.device.holder.PowerStationPowerHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for power stations; only the card holders differ from the base.
 */
class PowerStationHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        return when (viewType) {
            1 -> PowerStationPowerHolder(this, ctx, inflater(getIconResId(viewType)))
            else -> PowerStationCompactHolder(this, ctx, inflater(getIconResId(viewType)))
        }
    }
}
