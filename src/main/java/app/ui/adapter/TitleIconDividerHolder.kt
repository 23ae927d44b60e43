/*
 * Caches a row's title, icon and divider and styles the title and icon once; the divider is
 * nullable because findViewById returns null when the layout has no such view.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TitleIconDividerHolder(view: View) {
    val title: TextView = view.findViewById(R.id.tv_title)
    val icon: ImageView = view.findViewById(R.id.iv_title_icon)
    val divider: View? = view.findViewById(R.id.v_divider)

    init {
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(icon, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
    }
}
