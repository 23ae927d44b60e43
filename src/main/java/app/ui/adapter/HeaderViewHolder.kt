/*
 * Looks up a header's title, status icon and divider, and styles the title and icon from the UI
 * config.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

/**
 * It is not a RecyclerView.ViewHolder and only wraps a view.
 */
class HeaderViewHolder(view: View) {
    val title: TextView = view.findViewById(R.id.title)
    val icon: ImageView = view.findViewById(R.id.statusIcon)
    val divider = view.findViewById<View>(R.id.divider)

    init {
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(icon, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
    }
}
