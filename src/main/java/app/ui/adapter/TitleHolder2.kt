/*
 * RecyclerView holder with one title text, styled once at creation through applySelectedTextStyle
 * with the text_information_t3 and level_4_content font styles.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TitleHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = view.findViewById(R.id.item_title)

    init {
        val iconView: ImageView = view.findViewById(R.id.item_icon)
        UiConfigUtils.applySelectedTextStyle(
            titleText,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3,
            UiConfigHolder.getUiConfig().fontStyle.level_4_content,
            null
        )
    }
}
