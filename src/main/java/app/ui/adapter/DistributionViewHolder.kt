/*
 * Holds a device row's icon, title and divider for DeviceListAdapter; extending
 * QMUISwipeViewHolder lets that adapter attach a swipe action to each row.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder

class DistributionViewHolder(view: View) : QMUISwipeViewHolder(view) {
    val icon: ImageView
    val title: TextView
    val divider: View
    init {
        val container: LinearLayout = view.findViewById(R.id.content)
        icon = view.findViewById(R.id.icon)
        title = view.findViewById(R.id.title)
        divider = view.findViewById(R.id.divider)
        val arrow: ImageView = view.findViewById(R.id.arrow)

        // Title font and arrow tint are set once per inflated view; the arrow is styled here but
        // not exposed as a field.
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.getUiConfig().fontStyle.level_4_title)
        UiConfigUtils.applyColorFilter(arrow, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
    }
}
