/*
 * Holds the two text views and the image view of a detail row, found by id once when the holder is
 * created, so binding code can reuse them.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R

class TitleViewHolder(view: View) : ViewHolder(view) {

    val subtitleView: TextView = view.findViewById(R.id.detailTitle)

    val iconView: ImageView = view.findViewById(R.id.detailImage)

    val titleView: TextView = view.findViewById(R.id.detailContent)
}
