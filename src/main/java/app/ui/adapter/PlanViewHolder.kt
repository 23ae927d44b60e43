/*
 * Holds the eight views of a plan row in a swipeable list. It finds them once by id and styles
 * them from the UI config when the holder is built. The title uses the level-2 title style; the
 * description, value and detail use the level-2 content style; the label, unit and footer use the
 * t2 information style. PlanTouchListener reads checkBox to build the flipped plan, so the box has
 * to show the state of the bound plan.
 */
package app.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class PlanViewHolder(view: View) : QMUISwipeViewHolder(view) {

    val checkBox: CheckBox
    val descriptionText: TextView
    val detailText: TextView
    val footerText: TextView
    val labelText: TextView
    val titleText: TextView
    val unitText: TextView
    val valueText: TextView

    init {
        titleText = view.findViewById<TextView>(R.id.tvTitle)
        descriptionText = view.findViewById<TextView>(R.id.tvDescription)
        labelText = view.findViewById<TextView>(R.id.tvLabel)
        checkBox = view.findViewById<CheckBox>(R.id.cbSelect)
        valueText = view.findViewById<TextView>(R.id.tvValue)
        unitText = view.findViewById<TextView>(R.id.tvUnit)
        detailText = view.findViewById<TextView>(R.id.tvDetail)
        footerText = view.findViewById<TextView>(R.id.tvFooter)

        // The config is read only here, so a later style change reaches only holders created after
        // it.
        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyCheckBoxDrawable(checkBox)
        UiConfigUtils.applyFontStyle(descriptionText, UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(valueText, UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(detailText, UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(labelText, UiConfigHolder.getUiConfig().fontStyle.text_information_t2)
        UiConfigUtils.applyFontStyle(unitText, UiConfigHolder.getUiConfig().fontStyle.text_information_t2)
        UiConfigUtils.applyFontStyle(footerText, UiConfigHolder.getUiConfig().fontStyle.text_information_t2)
    }
}
