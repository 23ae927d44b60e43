/*
 * Wraps a RecyclerView row view and looks up its title TextView once, so binding code can set the
 * text without repeated findViewById calls.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R

class  HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleText: TextView

    init {
        val iconView: ImageView = itemView.findViewById(R.id.iconView)
        titleText = itemView.findViewById(R.id.headerTitleText)
    }
}
