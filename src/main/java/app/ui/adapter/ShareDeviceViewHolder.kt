/*
 * Holds a shared-device row's container, icon, title, status icon and divider, which
 * MultiModeAdapter fills in mode 0, and styles the title and status icon once per inflated view.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class ShareDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout
        val icon : ImageView
        val title : TextView
        val statusIcon : ImageView
        val divider : View
    init {
        container = view.findViewById(R.id.container)
        icon = view.findViewById(R.id.icon)
        title = view.findViewById(R.id.title)
        statusIcon = view.findViewById(R.id.statusIcon)
        divider = view.findViewById(R.id.divider)
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        // Takes both the theme and auxiliary icon styles; the adapter sets this icon's selected
        // state per row to show whether the device is chosen.
        UiConfigUtils.applyImageTint(
            statusIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_theme,
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )
    }
    }
