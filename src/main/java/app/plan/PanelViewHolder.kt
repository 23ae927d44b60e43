package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorrotor.ralnolix.R

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds views for a single panel item.
 */
class PanelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** Panel icon view displayed on the list item. */
    val icon: ImageView = itemView.findViewById(R.id.imageview_panel)
    /** Panel name text view. */
    val nameText: TextView = itemView.findViewById(R.id.name)
    /** Primary action button. */
    val primaryButton: ImageView = itemView.findViewById(R.id.primary_btn)
    /** Secondary button used as a touch handle. */
    val secondaryButton: ImageView = itemView.findViewById(R.id.secondary_btn)
}
