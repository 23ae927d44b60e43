/*
 * Finds the container, name and check icon of a home-picker row and styles them once from
 * UiConfigHolder.uiConfig. The name is handed two font entries, text_information_t2 and
 * level_2_title, for selected-state styling. The container takes a selected-state tint from
 * img_background_within_the_module, and the check icon takes the theme tint.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class HomeListViewHolder(view: View) {
    val container: LinearLayout
    val nameView: TextView
    val checkIcon: ImageView

    init {
        val container = view.findViewById<LinearLayout>(R.id.container)
        this.container = container
        val nameView = view.findViewById<TextView>(R.id.titleView)
        this.nameView = nameView
        val checkIcon = view.findViewById<ImageView>(R.id.arrowView)
        this.checkIcon = checkIcon
        val deviceUi = UiConfigHolder.uiConfig
        val fontStyle = deviceUi.fontStyle
        val textRef = fontStyle.text_information_t2
        val selectedRef = fontStyle.level_2_title
        // These selected-state styles pair with HomeListAdapter, which sets isSelected on this
        // same nameView and container for the current home.
        UiConfigUtils.applySelectedTextStyle(nameView, textRef, selectedRef, null)

        val imgStyle = UiConfigHolder.uiConfig.imageStyle
        val bgRef = imgStyle.img_background_within_the_module
        UiConfigUtils.applySelectedTint(container, bgRef)

        val imgTheme = UiConfigHolder.uiConfig.imageStyle.img_theme
        UiConfigUtils.applyColorFilter(checkIcon, imgTheme)
    }
}
