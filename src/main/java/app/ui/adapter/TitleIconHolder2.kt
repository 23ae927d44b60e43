/*
 * Wraps a titled card view, styling its title font and icon tint from the global UI config as soon
 * as it is created.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TitleIconHolder2(itemView: View) {
    val iconView: ImageView = itemView.findViewById(R.id.title_icon)
    /**
     * Nullable, so a layout without card_container still builds; the other two lookups throw if
     * their view is missing.
     */
    val rootView: View? = itemView.findViewById(R.id.card_container)
    val titleView: TextView = itemView.findViewById(R.id.systemname_textview)

    init {
        UiConfigUtils.applyFontStyle(
            this.titleView,
            UiConfigHolder.uiConfig.fontStyle.level_2_title
        )
        UiConfigUtils.applyColorFilter(
            this.iconView,
            UiConfigHolder.uiConfig.imageStyle.img_important_icon
        )
    }
}
