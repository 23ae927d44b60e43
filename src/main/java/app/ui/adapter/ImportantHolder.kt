/*
 * RecyclerView holder for an "important" row, styled once when it is built. The title gets the
 * level-2 title font, and the top and bottom icons both take their color filter from the
 * img_important_icon image style. Binding code therefore only needs to set titleText.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class ImportantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleText: TextView = itemView.findViewById(R.id.item_text)

    init {
        val iconTop: ImageView = itemView.findViewById(R.id.icon_top)
        val iconBottom: ImageView = itemView.findViewById(R.id.item_iv_icon)
        UiConfigUtils.applyFontStyle(
            titleText,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyColorFilter(
            iconTop,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        )
        UiConfigUtils.applyColorFilter(
            iconBottom,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        )
    }
}
