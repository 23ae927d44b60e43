/*
 * Finds a content row's icon and text and applies the theme's level-4 content font and theme tint
 * once at construction, leaving callers only the text and image to fill in.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TitleThemeIconHolder(itemView: View) {
    val iconView: ImageView = itemView.findViewById(R.id.content_icon)
    val titleView: TextView = itemView.findViewById(R.id.content_textview)

    init {
        UiConfigUtils.applyFontStyle(
            titleView,
            UiConfigHolder.uiConfig.fontStyle.level_4_content
        )
        UiConfigUtils.applyColorFilter(
            iconView,
            UiConfigHolder.uiConfig.imageStyle.img_theme
        )
    }
}
