/*
 * RecyclerView holder for a row with two text views, both styled once when the holder is created.
 * The first gets the level-2 title font. The second goes through applySelectedTextStyle with the
 * text_information_t3 and level_4_content styles and a null fourth argument.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class DualTextHolder(view: View) : RecyclerView.ViewHolder(view) {
    val firstText: TextView = view.findViewById(R.id.name_text)
    val secondText: TextView = view.findViewById(R.id.item_title)

    init {
        val iconView: ImageView = view.findViewById(R.id.item_icon)
        UiConfigUtils.applyFontStyle(
            firstText,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applySelectedTextStyle(
            secondText,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3,
            UiConfigHolder.getUiConfig().fontStyle.level_4_content,
            null
        )
    }
}
