/*
 * Looks up the views of one device-list row once and styles them from UiConfigHolder.uiConfig. An
 * adapter can keep the holder and skip repeated findViewById calls when the row is reused. Fonts,
 * icon tints and the theme colour are applied only in this constructor, and nothing in the holder
 * applies them again.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.CommonProgress

class DeviceViewHolder(view: View) {
    val root: ConstraintLayout
    val icon: ImageView
    val statusIcon: ImageView
    val nameView: TextView
    val valueView: TextView
    val subValueView: TextView
    val auxIcon: ImageView
    val actionButton: ImageButton
    val progress: CommonProgress
    val container: RelativeLayout
    val divider: View

    init {
        // Every id looked up here must exist in the layout the holder is built from.
        val root = view.findViewById<ConstraintLayout>(R.id.item_devices)
        this.root = root
        val icon = view.findViewById<ImageView>(R.id.imageView)
        this.icon = icon
        val statusIcon = view.findViewById<ImageView>(R.id.imageView2)
        this.statusIcon = statusIcon
        val nameView = view.findViewById<TextView>(R.id.item_devices_name)
        this.nameView = nameView
        val valueView = view.findViewById<TextView>(R.id.item_devices_value)
        this.valueView = valueView
        val subValueView = view.findViewById<TextView>(R.id.item_devices_sub_value)
        this.subValueView = subValueView
        val auxIcon = view.findViewById<ImageView>(R.id.item_devices_auxiliary_icon)
        this.auxIcon = auxIcon
        val actionButton = view.findViewById<ImageButton>(R.id.item_devices_select)
        this.actionButton = actionButton
        val progress = view.findViewById<CommonProgress>(R.id.horizontalProgressBar)
        this.progress = progress
        val container = view.findViewById<RelativeLayout>(R.id.addToHomeContainer)
        this.container = container
        val divider = view.findViewById<View>(R.id.devider)
        this.divider = divider
        val fontStyle = UiConfigHolder.uiConfig.fontStyle
        val primaryFont = fontStyle.level_1_title
        // The name gets level_1_title, while the value and sub-value both get level_3_content, so
        // the name uses a different font level from the two value lines.
        UiConfigUtils.applyFontStyle(nameView, primaryFont)
        val secondaryFont = fontStyle.level_3_content
        UiConfigUtils.applyFontStyle(valueView, secondaryFont)
        val tertiaryFont = fontStyle.level_3_content
        UiConfigUtils.applyFontStyle(subValueView, tertiaryFont)
        val imgStyle = UiConfigHolder.uiConfig.imageStyle
        val auxRef = imgStyle.img_auxiliary_icon
        // The auxiliary icon and the status icon are tinted from separate image-style entries:
        // img_auxiliary_icon and img_suc_icon.
        UiConfigUtils.applyColorFilter(auxIcon, auxRef)
        val imgSuc = imgStyle.img_suc_icon
        UiConfigUtils.applyColorFilter(statusIcon, imgSuc)

        val imgTheme = UiConfigHolder.uiConfig.imageStyle.img_theme
        // One ARGB theme colour is fed to the progress bar's three colour slots and to the divider
        // background, so all four show the same colour.
        val themeColor = imgTheme.colorBean.argb
        progress.progressColor = themeColor
        progress.smallCircleSolidColor = themeColor
        progress.contentRecColor = themeColor
        divider.setBackgroundColor(themeColor)
    }
}
