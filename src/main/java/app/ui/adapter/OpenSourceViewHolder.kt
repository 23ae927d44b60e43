/*
 * Holds the row layout and the name, license and URL text views of one open-source table row, so
 * OpenSourceAdapter can reuse them through the view tag.
 */
package app.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class OpenSourceViewHolder(val itemView: View) {
    val rowLayout: LinearLayout = itemView.findViewById(R.id.row_layout)
    val nameText: TextView = itemView.findViewById(R.id.name_text)
    val licenseText: TextView = itemView.findViewById(R.id.license_text)
    val urlText: TextView = itemView.findViewById(R.id.url_text)
}
