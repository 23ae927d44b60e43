/*
 * Binds the views of a plan detail row once and applies font styles to its title and subtitle from
 * uiConfig, so an adapter only fills in content and toggles visibility.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigUtils.applyFontStyle
import app.util2.findViewByName
import app.util2.UiConfigHolder.uiConfig
import com.lorrotor.ralnolix.R

class PlanDetailHolder(inflate: View) {
    val container: View
    val icon: ImageView
    val divider: View
    val title: TextView
    val subtitle: TextView
    val summary: TextView
    val contentView: View
    val bottomLine: View

    init {
        container = inflate.findViewById(R.id.auto)
        icon = inflate.findViewById(R.id.icon)
        divider = inflate.findViewById(R.id.divide_line)
        title = inflate.findViewById(R.id.title)
        subtitle = inflate.findViewById(R.id.sub_title)
        summary = inflate.findViewById(R.id.summary)
        // Both are found by string key and kept as plain View, so no cast is made.
        contentView = inflate.findViewByName("contentView")
        bottomLine = inflate.findViewByName("bottomHorizontalLine")
        // Only title and subtitle get uiConfig fonts; summary keeps whatever style the layout
        // gives it.
        applyFontStyle(title, uiConfig.fontStyle.level_4_title )
        applyFontStyle(subtitle, uiConfig.fontStyle.auxiliary_text_t4 )
    }
}
