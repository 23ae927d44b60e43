package app.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R

/**
 * ViewHolder for the plan list item layout.  Binds references to the
 * various views used to display a plan such as its name, start time
 * and repeat settings.  The constructor applies the configured font
 * styles to the text views and styles the checkbox.
 */
class PlanListItemHolder(itemView: View) : QMUISwipeViewHolder(itemView) {
    /** TextView displaying the plan's position and mode name. */
    val positionText: TextView = itemView.findViewById(R.id.item_plan_list_position)
    /** TextView labelling the start time row. */
    val startLabel: TextView = itemView.findViewById(R.id.item_plan_list_start_time)
    /** TextView displaying the formatted start time. */
    val startTimeText: TextView = itemView.findViewById(R.id.item_plan_list_start_value)
    /** CheckBox toggling whether the plan is enabled. */
    val enabledCheckBox: CheckBox = itemView.findViewById(R.id.item_plan_list_enabled)
    /** TextView labelling the volume or duration row. */
    val volumeLabel: TextView = itemView.findViewById(R.id.item_plan_list_volume)
    /** TextView displaying the water consumption or duration value. */
    val volumeText: TextView = itemView.findViewById(R.id.item_plan_list_volume_value)
    /** TextView labelling the repeat row. */
    val repeatLabel: TextView = itemView.findViewById(R.id.item_plan_list_repeat)
    /** TextView displaying the repeat time string. */
    val repeatText: TextView = itemView.findViewById(R.id.item_plan_list_repeat_value)

    /**
     * Runs once per holder, so styles come from the UI config read at creation time, not at each
     * bind.
     */
    init {
        // Apply font styles and style the checkbox according to UI config
        TextStyleUtils.setTextViewFontStyle(positionText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        // The checkbox drawable is also fixed here and is not reapplied when the holder is
        // rebound.
        TextStyleUtils.applyCheckBoxDrawable(enabledCheckBox)
        TextStyleUtils.setTextViewFontStyle(startLabel, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        TextStyleUtils.setTextViewFontStyle(volumeLabel, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        TextStyleUtils.setTextViewFontStyle(repeatLabel, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        TextStyleUtils.setTextViewFontStyle(startTimeText, UiConfigHolder.getUiConfig().fontStyle.text_information_t3)
        TextStyleUtils.setTextViewFontStyle(volumeText, UiConfigHolder.getUiConfig().fontStyle.text_information_t3)
        TextStyleUtils.setTextViewFontStyle(repeatText, UiConfigHolder.getUiConfig().fontStyle.text_information_t3)
    }
}
