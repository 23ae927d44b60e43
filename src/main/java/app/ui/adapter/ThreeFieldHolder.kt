/*
 * Holds a row's title, title icon and date text, with the date found under the name_text id.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class ThreeFieldHolder(view: View) {
    val titleText: TextView = view.findViewById(R.id.title)
    val iconView: ImageView = view.findViewById(R.id.title_icon)
    val dateText: TextView = view.findViewById(R.id.name_text)
}
