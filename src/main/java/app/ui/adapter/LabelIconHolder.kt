/*
 * Holds the label and icon of a list item and applies the level-5 title font once, at
 * construction.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R

class LabelIconHolder(view: View) {
    val titleView: TextView = view.findViewById(R.id.label)
    val iconView: ImageView = view.findViewById(R.id.icon)

    init {
        ViewUtils.applyLevel5TitleFont(titleView)
    }
}
