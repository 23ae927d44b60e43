/*
 * Caches the icon, title and arrow views of one row so an adapter can reuse them without repeated
 * lookups; it applies no styling.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class IconTextHolder(view: View) {
    val iconView: ImageView = view.findViewById(R.id.iconView)
    val titleView: TextView = view.findViewById(R.id.titleView)
    val arrowView: ImageView = view.findViewById(R.id.arrowView)
}
