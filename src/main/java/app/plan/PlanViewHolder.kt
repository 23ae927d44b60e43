/*
 * Looks up the twelve child views of a plan row once, when the holder is created, and styles them
 * from UiConfigHolder.uiConfig so binding code and listeners can use them without further lookups.
 * PlanSwitchTouchListener2 reads enableBox.isChecked from this holder to work out the new on/off
 * state.
 */
package app.plan

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R

class PlanViewHolder(itemView: View) : ViewHolder(itemView) {

    val titleView: TextView
    /**
     * PlanSwitchTouchListener2 inverts this box's checked state for kinds 0 to 2, and that
     * listener never sets it.
     */
    val enableBox: CheckBox
    val startTimeView: TextView
    val endTimeView: TextView
    val repeatView: TextView
    val valueView: TextView
    val labelView: TextView
    val detailView: TextView
    val unitView: TextView
    val summaryView: TextView
    val statusView: TextView
    val divider: View

    /**
     * The lookups come before the styling because the font and drawable calls read the fields
     * assigned here.
     */
    init {
        this.titleView = itemView.findViewById(R.id.tv_title)
        this.enableBox = itemView.findViewById(R.id.cb_enable)
        this.startTimeView = itemView.findViewById(R.id.tv_start_time)
        this.endTimeView = itemView.findViewById(R.id.tv_end_time)
        this.repeatView = itemView.findViewById(R.id.tv_repeat)
        this.valueView = itemView.findViewById(R.id.tv_value)
        this.labelView = itemView.findViewById(R.id.tv_label)
        this.detailView = itemView.findViewById(R.id.tv_detail)
        this.unitView = itemView.findViewById(R.id.tv_unit)
        this.summaryView = itemView.findViewById(R.id.tv_summary)
        this.statusView = itemView.findViewById(R.id.tv_status)
        this.divider = itemView.findViewById(R.id.divider)

        // Font levels: the title gets level_2_title; the start, end and repeat views get
        // level_5_title; value, detail and summary get level_4_content; label, unit and status get
        // level_4_title. The divider is not styled.
        UiConfigUtils.applyFontStyle(this.titleView, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyCheckBoxDrawable(this.enableBox)
        UiConfigUtils.applyFontStyle(
            this.startTimeView,
            UiConfigHolder.uiConfig.fontStyle.level_5_title
        )
        UiConfigUtils.applyFontStyle(this.endTimeView, UiConfigHolder.uiConfig.fontStyle.level_5_title)
        UiConfigUtils.applyFontStyle(this.repeatView, UiConfigHolder.uiConfig.fontStyle.level_5_title)
        UiConfigUtils.applyFontStyle(
            this.valueView,
            UiConfigHolder.uiConfig.fontStyle.level_4_content
        )
        UiConfigUtils.applyFontStyle(this.detailView, UiConfigHolder.uiConfig.fontStyle.level_4_content)
        UiConfigUtils.applyFontStyle(
            this.summaryView,
            UiConfigHolder.uiConfig.fontStyle.level_4_content
        )
        UiConfigUtils.applyFontStyle(this.labelView, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyFontStyle(this.unitView, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyFontStyle(this.statusView, UiConfigHolder.uiConfig.fontStyle.level_4_title)
    }
}
