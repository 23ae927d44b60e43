/*
 * Creates row holders for a sub-device panel. viewType 1 gets Hcs701TempHumidityHolder and every
 * other value gets Hcs701MainTempHolder, each given this builder and the view inflated for
 * getIconResId(viewType).
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hcs701MainTempHolder
import app.device.holder.Hcs701TempHumidityHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS701BHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return Hcs701TempHumidityHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Hcs701MainTempHolder(this, mContext, view)
        }
    }
}
