/*
 * Caches five text views of a status row so binding code can set them without repeated lookups.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val titleText: TextView
    @JvmField val subtitleText: TextView
    @JvmField val valueText: TextView
    @JvmField val unitText: TextView
    @JvmField val statusText: TextView

    init {
        titleText = itemView.findViewById(R.id.tv_heading)
        subtitleText = itemView.findViewById(R.id.tv_subtitle)
        valueText = itemView.findViewById(R.id.tv_number)
        // Field names and ids differ here: unitText is tv_status and statusText is tv_state.
        unitText = itemView.findViewById(R.id.tv_status)
        statusText = itemView.findViewById(R.id.tv_state)
    }
}
