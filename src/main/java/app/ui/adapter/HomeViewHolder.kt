/*
 * Finds the title, icon and divider of a home row and styles them once from
 * UiConfigHolder.uiConfig. HomeAdapter later sets iconView.isSelected and divider visibility on
 * each bind.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class HomeViewHolder(view: View) {
    val iconView: ImageView
    val titleView: TextView
    val divider: View

    init {
        val titleView = view.findViewById<TextView>(R.id.titleView)
        this.titleView = titleView
        val iconView = view.findViewById<ImageView>(R.id.arrowView)
        this.iconView = iconView
        // auxIcon is tinted here but not stored as a field, so the holder exposes no reference to
        // it after construction.
        val auxIcon = view.findViewById<ImageView>(R.id.auxIcon)
        val divider = view.findViewById<View>(R.id.divider)
        this.divider = divider
        val fontStyle = UiConfigHolder.uiConfig.fontStyle
        val fontRef = fontStyle.level_2_title
        UiConfigUtils.applyFontStyle(titleView, fontRef)
        val imgStyle = UiConfigHolder.uiConfig.imageStyle
        val imgTheme = imgStyle.img_theme
        // iconView takes the theme tint. Its isSelected flag is what HomeAdapter sets to mark the
        // current home.
        UiConfigUtils.applyColorFilter(iconView, imgTheme)
        val imgAux = imgStyle.img_auxiliary_icon
        UiConfigUtils.applyColorFilter(auxIcon, imgAux)
    }
}
