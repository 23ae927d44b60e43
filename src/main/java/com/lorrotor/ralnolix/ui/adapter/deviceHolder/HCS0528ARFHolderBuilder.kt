/*
 * Creates row holders for a sub-device panel. viewType 1 gets TemperatureHolder and every other
 * value gets Hcs0528ArfHolder. Each view is inflated through inflateFunction with the id that
 * getIconResId returns for that viewType.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hcs0528ArfHolder
import app.device.holder.TemperatureHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS0528ARFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return TemperatureHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Hcs0528ArfHolder(this, mContext, view)
        }
    }
}
