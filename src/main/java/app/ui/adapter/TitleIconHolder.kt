/*
 * A plain holder, not a RecyclerView.ViewHolder, that finds a title view and an icon view once
 * when constructed.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class TitleIconHolder(itemView: View) {
    @JvmField val titleText: TextView = itemView.findViewById(R.id.tv_title)
    @JvmField val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
}
