/*
 * Picks the holder for HCS027ARF panels: viewType 1 creates a Hcs027PowerHolder and every other
 * value a Hcs027PowerTextHolder. Each wraps the view that function builds from
 * getIconResId(viewType).
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hcs027PowerHolder
import app.device.holder.Hcs027PowerTextHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS027ARFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            Hcs027PowerHolder(this, context, function(getIconResId(viewType)))
        } else {
            Hcs027PowerTextHolder(this, context, function(getIconResId(viewType)))
        }
    }
}
