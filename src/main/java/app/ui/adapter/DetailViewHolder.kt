/*
 * Caches the views of a detail row once per holder, so binding code reads these fields instead of
 * calling findViewById on every recycle.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField val nameText: TextView
    @JvmField val valueText: TextView
    @JvmField val unitText: TextView
    @JvmField val statusText: TextView
    @JvmField val timeText: TextView
    @JvmField val infoText: TextView
    @JvmField val container: LinearLayout

    /**
     * All lookups run in the constructor, so each field is ready before the adapter binds the row.
     */
    init {
        nameText = itemView.findViewById(R.id.tv_name)
        valueText = itemView.findViewById(R.id.tv_value)
        unitText = itemView.findViewById(R.id.tv_unit)
        timeText = itemView.findViewById(R.id.tv_time)
        infoText = itemView.findViewById(R.id.tv_info)
        statusText = itemView.findViewById(R.id.tv_status)
        container = itemView.findViewById(R.id.ll_content)
    }
}
