/*
 * Holds the label and icon views of an item layout so later binds skip the lookup.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class IconTextHolder2(view: View) {
    val textView: TextView = view.findViewById(R.id.label)
    val imageView: ImageView = view.findViewById(R.id.icon)
}
