/*
 * Card row for a lamp sub-device. It shows either its current work mode or the time of its next
 * scheduled plan. SubDeviceHolder.bind calls refreshStatusDetail through refreshLowPower, and only
 * when the lamp is online and its battery is not low. This bind then restyles the row's fonts.
 * refreshStatusDetail reads the next plan time and mode from the BZ501BHolderBuilder and shows
 * either the timer row or the work-mode text. The plan time is read from fixed character positions
 * and shown as a short date plus an hour and minute, in 12-hour form when the home asks for it.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import app.text.TextReplace
import app.text2.applyLevel4TitleFont
import app.text2.applyLevel5TitleFont
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.BZ501BHolderBuilder
import java.util.Calendar

class LampTimerSubHolder(
    private val lampBuilder: BZ501BHolderBuilder, context: Context,
    itemView: View
) : SubDeviceHolder(lampBuilder, context, itemView) {

    private val workModeText = itemView.findViewById<TextView>(R.id.text_detail6)
    private val timerText = itemView.findViewById<TextView>(R.id.text_detail4)
    private val timerTimeText = itemView.findViewById<TextView>(R.id.text_next_date)
    private val timerTimeHintText = itemView.findViewById<TextView>(R.id.text_next_time)

    override fun bind(panel: DevicePanel, offline: Boolean) {
        super.bind(panel, offline)
        workModeText.applyLevel4TitleFont()
        UiConfigUtils.applyFontStyle(
            timerText,
            UiConfigHolder.uiConfig.fontStyle.tag_column_unselected_state
        )
        timerTimeHintText.applyLevel5TitleFont()
        timerTimeText.applyLevel5TitleFont()
    }

    override fun refreshStatusDetail(panel: DevicePanel) {
        // Replaces the base online row with layoutHidden3, which the base bind had reset to GONE.
        onlineLayout.visibility = View.GONE
        layoutHidden3.visibility = View.VISIBLE
        val nextMWPlanTime = lampBuilder.getNextMWPlanTime(panel)
        val nextMWPlanMode = BZ501BHolderBuilder.getNextMWPlanMode(panel)
        // This local shadows the timerText field, hence the explicit this.timerText below. Mode 1
        // names the plan as mosquito-killing; null or any other value names it as lighting.
        val timerText =
            if (nextMWPlanMode != null && nextMWPlanMode == 1) LocaleText.getText(
                StringKey.DEVICE_MODE_MOSQ_KILL
            ) else LocaleText.getText(StringKey.DEVICE_MODE_LIGHTING)
        // The mode name is put into the hint text wherever "[mode]" appears.
        this.timerText.text = TextReplace.replace(
            LocaleText.getText(StringKey.LAMP_NEXT_TIMER_TIME_HINT),
            "[mode]",
            timerText
        )
        // A workMode other than 0, 1 or 3 leaves workModeText with the text it already had.
        when (panel.workMode) {
            0 -> this.workModeText.text =
                LocaleText.getText(StringKey.STATE_OFF)

            1 -> this.workModeText.text =
                LocaleText.getText(StringKey.STATUS_ZAPPING)

            3 -> {
                this.workModeText.text = LocaleText.getText(StringKey.STATUS_LIGHTING)
            }
        }
        // With no plan time, only the work mode is shown, and the date and time texts are left as
        // they were.
        if (nextMWPlanTime == null || nextMWPlanTime.length == 0) {
            this.timerText.visibility = View.GONE
            this.layoutHidden2.visibility = View.GONE
            this.workModeText.visibility = View.VISIBLE
            return
        }
        // The next-plan row is shown only while the lamp is off (workMode 0). In any other mode,
        // the current mode is shown instead.
        if (panel.workMode == 0) {
            this.timerText.visibility = View.VISIBLE
            this.layoutHidden2.visibility = View.VISIBLE
            this.workModeText.visibility = View.GONE
        } else {
            this.timerText.visibility = View.GONE
            this.layoutHidden2.visibility = View.GONE
            this.workModeText.visibility = View.VISIBLE
        }
        try {
            // Fields are cut at fixed positions: year 0–3, month 5–6, day 8–9, hour 11–12 and
            // minute 14–15. The separator characters between them are never read.
            val year = nextMWPlanTime.substring(0, 4)
            val month = nextMWPlanTime.substring(5, 7)
            val day = nextMWPlanTime.substring(8, 10)
            var hour = nextMWPlanTime.substring(11, 13)
            val minute = nextMWPlanTime.substring(14, 16)
            // Starts from the current time, so seconds and milliseconds keep their current values
            // and only the fields below are replaced.
            val calendar = Calendar.getInstance()
            // MONTH is zero-based, hence the -1. Seconds keep the current time's value.
            calendar[Calendar.YEAR] = year.toInt()
            calendar[Calendar.MONTH] = month.toInt() - 1
            calendar[Calendar.DAY_OF_MONTH] = day.toInt()
            calendar[Calendar.HOUR_OF_DAY] = hour.toInt()
            calendar[Calendar.MINUTE] = minute.toInt()
            timerTimeText.text = LocaleText.formatDateTimeShort(
                Business.mHome?.dateFormat, calendar.time)
            var dateHint = ""
            // timeUnit 1 selects 12-hour display. Otherwise dateHint stays empty, the hour stays
            // the 24-hour substring, and the text begins with a space.
            if (Business.mHome?.timeUnit == 1) {
                val hourOfDay = hour.toInt()
                dateHint = if (hourOfDay < 12) {
                    LocaleText.getText(StringKey.DAY_MORNING)
                } else {
                    LocaleText.getText(StringKey.DAY_AFTERNOON)
                }
                // Worked cases: hour 00 becomes "12" with the morning hint, 07 stays "07", 12
                // stays "12" with the afternoon hint, 18 becomes "06", and 23 becomes "11".
                if (hourOfDay < 12) {
                    if (hourOfDay == 0) {
                        hour = "12"
                    } else if (hourOfDay < 10) {
                        hour = "0$hourOfDay"
                    }
                } else if (hourOfDay == 12) {
                    hour = "12"
                } else {
                    val hour12 = hourOfDay - 12
                    hour = if (hour12 < 10) {
                        "0$hour12"
                    } else {
                        "" + hour12
                    }
                }
            }
            timerTimeHintText.text = "$dateHint $hour:$minute"
        } catch (e: NumberFormatException) {
            // On a non-numeric field, the error is logged under the builder's tag, cast to String.
            // The time shows "--" and the date is cleared.
            Logger2.logError(lampBuilder.tag as String, e.message)
            timerTimeHintText.text = "--"
            timerTimeText.text = ""
        }
    }
}
