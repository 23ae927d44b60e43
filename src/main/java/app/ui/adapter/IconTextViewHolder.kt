/*
 * Holds two icons and a label for a list row and applies the level 5 title font to the label.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R

class IconTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The !! makes a missing view id fail at construction.
     */
    val iconPrimary: ImageView = view.findViewById(R.id.icon)!!
    val iconSecondary: ImageView = view.findViewById(R.id.iconSecondary)!!
    val title: TextView = view.findViewById(R.id.label)!!

    init {
        ViewUtils.applyLevel5TitleFont(title)
    }
}
