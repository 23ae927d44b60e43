/*
 * Creates row holders for a sub-device panel. viewType 1 gets Hcs0530ThoHolder and every other
 * value gets Co2PanelHolder. Each view is inflated through inflateFunction with the id that
 * getIconResId returns for that viewType.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Co2PanelHolder
import app.device.holder.Hcs0530ThoHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS0530THOHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return Hcs0530ThoHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Co2PanelHolder(this, mContext, view)
        }
    }
}
