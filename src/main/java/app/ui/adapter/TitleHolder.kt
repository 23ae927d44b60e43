/*
 * Holds a header's title and icon and can centre the title. It then applies the level_2_title font
 * to the title and the img_important_icon tint to the icon from UiConfigHolder.uiConfig.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.view.Gravity
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TitleHolder(view: View, centerTitle: Boolean) {
    val titleView: TextView
    val iconView: ImageView

    init {
        val titleView = view.findViewById<TextView>(R.id.headerTitle)
        this.titleView = titleView
        val iconView = view.findViewById<ImageView>(R.id.headerIcon)
        this.iconView = iconView
        // When centerTitle is false, the title keeps the gravity its layout gives it.
        if (centerTitle) {
            // Gravity.CENTER centres the title both ways.
            titleView.gravity = Gravity.CENTER
        }
        val deviceUi = UiConfigHolder.uiConfig
        val fontStyle = deviceUi.fontStyle
        val fontRef = fontStyle.level_2_title
        // The font and the tint are applied on every construction, whatever centerTitle is.
        UiConfigUtils.applyFontStyle(titleView, fontRef)
        val cfg = UiConfigHolder.uiConfig
        val imgStyle = cfg.imageStyle
        val imageRef = imgStyle.img_important_icon
        UiConfigUtils.applyColorFilter(iconView, imageRef)
    }
}
