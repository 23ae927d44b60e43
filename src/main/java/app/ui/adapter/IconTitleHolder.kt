/*
 * Holds the title text and marker icon of one list row and styles both once, at creation, so a row
 * reused through its View tag keeps that styling without restyling on each bind.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class IconTitleHolder(itemView: View) {
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val icon: ImageView = itemView.findViewById(R.id.iv_title_icon)

    init {
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(icon, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
    }
}
