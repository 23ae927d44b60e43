/*
 * Caches the views of one swipeable timer row and applies the configured fonts and checkbox
 * drawable once, when the holder is created. TariffTimerAdapter fills these views on each bind and
 * adds its swipe action right after building the holder, so the styling here is not repeated per
 * row.
 */
package app.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class TimerViewHolder(itemView: View) : QMUISwipeViewHolder(itemView) {
    val positionName: TextView = itemView.findViewById(R.id.tv_title)
    val actionLabel: TextView = itemView.findViewById(R.id.action_tv)
    val modeText: TextView = itemView.findViewById(R.id.tv_mode)
    val takeOnCheckBox: CheckBox = itemView.findViewById(R.id.checkbox)
    val startLabel: TextView = itemView.findViewById(R.id.start_time_tv)
    val timeText: TextView = itemView.findViewById(R.id.timer_time_tv)
    val repeatLabel: TextView = itemView.findViewById(R.id.repeat_tv)
    val repeatText: TextView = itemView.findViewById(R.id.cycle_tv)

    /**
     * Labels use the level-2 content style, while the values that change per timer (mode, time,
     * repeat) share the information style below; the checkbox gets its drawable here rather than
     * on bind.
     */
    init {
        UiConfigUtils.applyFontStyle(positionName, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyCheckBoxDrawable(takeOnCheckBox)

        UiConfigUtils.applyFontStyle(actionLabel, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(startLabel, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(repeatLabel, UiConfigHolder.uiConfig.fontStyle.level_2_content)

        UiConfigUtils.applyFontStyle(
            modeText,
            UiConfigHolder.uiConfig.fontStyle.text_information_t2
        )
        UiConfigUtils.applyFontStyle(
            timeText,
            UiConfigHolder.uiConfig.fontStyle.text_information_t2
        )
        UiConfigUtils.applyFontStyle(
            repeatText,
            UiConfigHolder.uiConfig.fontStyle.text_information_t2
        )
    }
}
