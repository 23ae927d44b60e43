/*
 * Shows a two-state socket sub-device on a panel card: its current on or off state and, when a
 * timer is set, the time of its next switch. bind lets the base class bind first and then applies
 * fonts. updateWorkState looks up the sub-device through GatewayHelper and asks it for the next
 * timer of the opposite action on the panel's port. The returned string is cut at fixed positions
 * into date fields and rebuilt in a Calendar. It is then rendered as a 12- or 24-hour time, chosen
 * by the home's timeUnit, followed by a short date in the home's date format.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.text2.ViewUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS003FRFHolderBuilder
import java.util.Calendar

/**
 * Panel holder with an extra timer stage row. The builder is kept as a property so its tag can
 * label logged errors.
 */
class HCS003FRFViewHolder(
    val viewHolderBuilder: HCS003FRFHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(viewHolderBuilder, mContext, view) {
    val timerLayout3: LinearLayout = view.findViewById(R.id.ll_timer_stage3)

    val stateText: TextView = view.findViewById(R.id.tv_state)
    val timerTimeText: TextView = view.findViewById(R.id.tv_time)
    val timerLabelText: TextView = view.findViewById(R.id.tv_time_label)

    /**
     * The base binding runs first, so the fonts set here replace whatever it applied to the timer
     * label and the state text.
     */
    override fun bind(device: DevicePanel, isEnable: Boolean) {
        super.bind(device, isEnable)
        ViewUtils.applyLevel4SubInfoFont(timerLabelText)

        val level1Title = UiConfigHolder.uiConfig.fontStyle.level_1_title
        UiConfigUtils.applyFontStyle(stateText, level1Title)
        UiConfigUtils.applyFontStyle(
            stateText, UiConfigHolder.uiConfig.fontStyle.level_1_title
        )
    }

    /**
     * Forces the state and timer rows visible on every refresh. Afterwards, the timer text and
     * label are hidden again when no usable next time is found.
     */
    override fun updateWorkState(device: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        timerLayout3.visibility = View.VISIBLE
        stateText.visibility = View.VISIBLE
        
        // Can be null when no matching sub-device exists. In that case nextIsoTime stays empty and
        // the timer views are hidden below.
        val subDevice = GatewayHelper.findSubDevice(device, Business, device.panelId.mid)
        // Stays empty for any workMode other than 0 or 1. In that case stateText and the label
        // keep whatever text they showed before.
        var nextIsoTime = ""
        
        when (device.workMode) {
            // Off
            0 -> {
                stateText.text = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(StringKey.STATE_OFF)
                if (subDevice != null) {
                    // While off, the card asks for the next timer with action 1 and labels it as
                    // the next open time. Mode 1 asks for action 0 and labels it as the next close
                    // time.
                    nextIsoTime = subDevice.getNextTimerTime(1, device.port)
                }
                timerLabelText.text = LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME)
            }
            // On
            1 -> {
                stateText.text = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(StringKey.STATE_ON)
                if (subDevice != null) {
                    nextIsoTime = subDevice.getNextTimerTime(0, device.port)
                }
                timerLabelText.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
            }
        }
        
        if (nextIsoTime.isEmpty()) {
            // No timer configured
            timerTimeText.visibility = View.GONE
            timerLabelText.visibility = View.GONE
        } else {
            timerTimeText.visibility = View.VISIBLE
            timerLabelText.visibility = View.VISIBLE
            try {
                // Read year, month, day, hour and minute from their fixed positions
                val yearStr = nextIsoTime.substring(0, 4)
                // The positions assume a layout of YYYY-MM-DD then a separator then HH:MM. The
                // separators at indexes 4, 7, 10 and 13 are skipped, and anything after index 15
                // is ignored.
                val monthStr = nextIsoTime.substring(5, 7)
                val dayStr = nextIsoTime.substring(8, 10)
                var hourStr = nextIsoTime.substring(11, 13)
                val minuteStr = nextIsoTime.substring(14, 16)
                
                // Create date object
                val calendar = Calendar.getInstance()
                // Calendar.getInstance uses the default time zone, so the parsed fields are read
                // as local time.
                calendar.set(Calendar.YEAR, Integer.valueOf(yearStr))
                calendar.set(Calendar.MONTH, Integer.valueOf(monthStr) - 1) // MONTH starts from 0
                calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayStr))
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourStr))
                calendar.set(Calendar.MINUTE, Integer.valueOf(minuteStr))
                
                // Format date for display
                val dateStr = LocaleText.formatDateTimeShort(
                    Business.mHome?.dateFormat,
                    calendar.time)

                // In 24-hour mode display time directly; in 12-hour mode show AM/PM
                var is12HourMode = false
                var amPmText = ""

                // A timeUnit of 1 selects 12-hour display. A null home or any other value keeps
                // 24-hour output.
                Business.mHome?.let { home ->
                    if (home.timeUnit == 1) {
                        is12HourMode = true
                    }
                }
                
                if (is12HourMode) {
                    val hour = Integer.valueOf(hourStr)
                    // Worked conversion: hour 0 becomes 12 with the morning text, and 9 becomes
                    // 09. Hour 12 stays 12 with the afternoon text, and 15 becomes 03. The hour
                    // keeps two digits, like the parsed string.
                    if (hour < 12) {
                        amPmText = LocaleText.getText(StringKey.DAY_MORNING)
                        hourStr = if (hour == 0) "12" else if (hour < 10) "0$hour" else hour.toString()
                    } else {
                        amPmText = LocaleText.getText(StringKey.DAY_AFTERNOON)
                        if (hour == 12) {
                            hourStr = "12"
                        } else {
                            val twelveHour = hour - 12
                            hourStr = if (twelveHour < 10) "0$twelveHour" else twelveHour.toString()
                        }
                    }
                }
                
                // The AM/PM text is joined with no space, as in the morning text followed by
                // 09:30. In 24-hour mode amPmText is empty, so the result reads 14:30. The
                // formatted date follows after one space.
                val timeStr = "$amPmText$hourStr:$minuteStr"
                timerTimeText.text = "$timeStr $dateStr"
                
            } catch (e: NumberFormatException) {
                // Reached when a date field is not numeric. The error is logged under the
                // builder's tag, and both timer views are hidden instead of showing a partial
                // time.
                Logger2.logError(viewHolderBuilder.tag, e.message)
                timerTimeText.visibility = View.GONE
                timerLabelText.visibility = View.GONE
            }
        }
    }
}
