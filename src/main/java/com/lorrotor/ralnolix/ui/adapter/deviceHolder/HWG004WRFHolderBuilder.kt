/*
 * Builds the HWG004WRF card exactly like the base builder, except that viewType 1 gets a
 * SocketTimerHolder and every other view type a SocketTimerSubHolder, each on the layout chosen by
 * getIconResId.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.SocketTimerHolder
import app.device.holder.SocketTimerSubHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for HWG004WRF; only the card holders differ from the base.
 */
class HWG004WRFHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {
    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        return when (viewType) {
            1 -> SocketTimerHolder(this, ctx, inflater(getIconResId(viewType)))
            else -> SocketTimerSubHolder(this, ctx, inflater(getIconResId(viewType)))
        }
    }
}
