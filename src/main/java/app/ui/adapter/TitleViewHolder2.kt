/*
 * Holds a title TextView and applies the level-4 sub-info font once, when the holder is created.
 */
package app.ui.adapter

import android.view.View
import android.widget.TextView
import app.text2.ViewUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R

class TitleViewHolder2(view: View) : ViewHolder(view) {
  val titleText = itemView.findViewById<TextView>(R.id.title_text)

  init {
    ViewUtils.applyLevel4SubInfoFont(titleText)
  }
}
