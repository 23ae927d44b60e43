/*
 * Holds a row's text and icon views, throwing if either id is missing.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class TextIconViewHolder(view: View) {
    val text = view.findViewById<TextView>(R.id.tv_text)!!
    val icon = view.findViewById<ImageView>(R.id.iv_icon)!!
}
