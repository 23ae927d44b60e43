package app.plan

import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/*
Represents a holder for a panel item with associated UI elements.
The panel item view contains a title, more button, content layout, and divider.
* */
class SceneViewHolder(itemView: View) : ViewHolder(itemView) {
    /**
     * A layout without the name or more id makes construction throw, since these fields are
     * non-null.
     */
    val titleView: TextView = itemView.findViewById(R.id.name)
    val moreButton: ImageButton = itemView.findViewById(R.id.more)
    /**
     * Nullable, so layouts may omit content_layout and divider.
     */
    val contentLayout: RelativeLayout? = itemView.findViewById(R.id.content_layout)
    val divider: View? = itemView.findViewById(R.id.divider)
}
