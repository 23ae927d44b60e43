/*
 * Picks the holder for TELROVEX panels: viewType 1 creates a Hcs012RainfallHolder and every other
 * value a Hcs012RainfallDetailHolder. Each wraps the view that function builds from
 * getIconResId(viewType).
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hcs012RainfallDetailHolder
import app.device.holder.Hcs012RainfallHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class TELROVEXHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            Hcs012RainfallHolder(this, context, function(getIconResId(viewType)))
        } else {
            Hcs012RainfallDetailHolder(this, context, function(getIconResId(viewType)))
        }
    }
}
