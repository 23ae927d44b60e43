/*
 * Shows a socket's current on/off state and its next scheduled switch time on a device card.
 * bindIcons only applies fonts to the timer views. bindExtraContent finds the socket's sub-panel
 * and sub-device through Business and asks for the timer action opposite to the current state. It
 * then cuts the returned time string at fixed offsets into a Calendar for the localized date, and
 * rewrites the hour for a 12-hour clock when the home asks for one. A missing or non-numeric time
 * hides the whole timer row.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWG004WRFHolderBuilder
import java.util.Calendar
import java.util.Date

class SocketTimerHolder(builder: HWG004WRFHolderBuilder, context: Context, view: View) :
    DeviceCardHolder(builder, context, view) {
    /**
     * Narrows the inherited builder to HWG004WRFHolderBuilder; it has no initializer, so init must
     * assign it.
     */
    override val builder: HWG004WRFHolderBuilder
    @JvmField
    val timerLayout: LinearLayout // “下次开启”布局
    @JvmField
    val stateLabel: TextView // “下次开启”字样
    @JvmField
    val timeView: TextView // “15:52”时分
    @JvmField
    val dateView: TextView // “11/20”日期
    @JvmField
    val stateValueView: TextView // “关”和“开”状态值


    init {
        this.builder = builder
        // Each id must exist in the inflated card layout: a missing view returns null, and
        // assigning that null to these non-null properties throws at construction.
        timerLayout = view.findViewById(R.id.third_row_layout)
        stateLabel = view.findViewById(R.id.timer_next_time_tv)
        timeView = view.findViewById(R.id.timer_time_view)
        dateView = view.findViewById(R.id.timer_date_view)
        stateValueView = view.findViewById(R.id.timer_state_title_tv)
    }

    override fun bindIcons(panel: DevicePanel, isLoading: Boolean) {
        super.bindIcons(panel, isLoading)

        // 应用四级标题文字样式到 stateValueView（关开状态值）
        ViewUtils.applyLevel4TitleFont(stateValueView)

        // 应用标签未选状态字号字体到 stateLabel（下次开启/关闭时间）
        val fontStyle = UiConfigHolder.getUiConfig().fontStyle
        val tagColumnFont = fontStyle.tag_column_unselected_state
        UiConfigUtils.applyFontStyle(stateLabel, tagColumnFont)

        // 应用五级标题（时间和日期）文字样式
        ViewUtils.applyLevel5TitleFont(timeView)
        ViewUtils.applyLevel5TitleFont(dateView)
    }

    override fun bindExtraContent(panel: DevicePanel) {
        // These two rows are switched before any lookup, so they are set even when no timer is
        // found.
        onlineLayout.setVisibility(View.GONE)
        thirdRowLayout.setVisibility(View.VISIBLE)

        // With no sub-panel, socketPanel is null, getSubDevice is asked with an empty id and
        // address 0, and workMode below becomes null.
        val socketPanel: DevicePanel? =
            Business.getSubDevicePanel(Business.deviceList, panel.panelId.mid, 1, 1, 0)
        val socketSubDevice = Business.getSubDevice(
            socketPanel?.panelId?.mid ?: "",
            socketPanel?.addr ?: 0
        )


        val workMode: Int? = socketPanel?.workMode

        // Starts empty, so an unmatched workMode falls through to hiding the timer row.
        var nextTimerTime: String? = "" // 下一次定时时间
        var tipLabel: String? = ""

        // The requested timer is the inverse of the current state: off (0) asks for timer mode 1
        // under the next-open label, and on (1) asks for mode 0 under the next-close label. Any
        // other mode, including null, leaves both labels as they were.
        when (workMode) {
            0 -> { //close work
                tipLabel = LocaleText.getText(StringKey.STATE_OFF)
                stateValueView.setText(LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + tipLabel)
                if (socketSubDevice != null) {
                    val nextTimerMode = 1
                    val port = socketPanel?.port ?: 0
                    nextTimerTime = socketSubDevice.getNextTimerTime(nextTimerMode, port)
                }
                stateLabel.setText(LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME))
            }

            1 -> { //open work
                tipLabel = LocaleText.getText(StringKey.STATE_ON)
                stateValueView.setText(LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + tipLabel)
                if (socketSubDevice != null) {
                    val nextTimerMode = 0
                    val port = socketPanel?.port ?: 0
                    nextTimerTime = socketSubDevice.getNextTimerTime(nextTimerMode, port)
                }
                stateLabel.setText(LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME))
            }
        }

        // Covers both a null result from getNextTimerTime and the untouched initial value.
        if (nextTimerTime == null || nextTimerTime.isEmpty()) {
            timerLayout.setVisibility(View.GONE)
            return
        }
        timerLayout.setVisibility(View.VISIBLE)
        try {
            // Fixed offsets expect yyyy-MM-dd HH:mm: characters 0–3 year, 5–6 month, 8–9 day,
            // 11–12 hour, 14–15 minute. The separator positions are skipped, not parsed.
            val year: String = nextTimerTime.substring(0, 4)
            val month: String = nextTimerTime.substring(5, 7)
            val day: String = nextTimerTime.substring(8, 10)
            var hour: String = nextTimerTime.substring(11, 13)
            val minute: String = nextTimerTime.substring(14, 16)

            var dayTime = ""
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year.toInt())
            // Calendar months are zero-based, so a month field of "11" is stored as 10.
            calendar.set(Calendar.MONTH, month.toInt() - 1)
            calendar.set(Calendar.DAY_OF_MONTH, day.toInt())
            calendar.set(Calendar.HOUR_OF_DAY, hour.toInt())
            calendar.set(Calendar.MINUTE, minute.toInt())
            val curDate: Date = calendar.getTime()

            dateView.setText(
                LocaleText.formatDateTimeShort(
                    Business.mHome?.dateFormat,
                    curDate)
            )

            // 12 小时制：换算小时并加上上午/下午
            if (Business.mHome?.timeUnit == 1) {
                // Worked cases: 00 becomes 12 with the morning text, 09 stays 09, 12 stays 12 with
                // the afternoon text, and 15 becomes 03 with the afternoon text.
                val hourInt: Int = hour.toInt()
                if (hourInt < 12) {
                    dayTime = LocaleText.getText(StringKey.DAY_MORNING)
                    hour = if (hourInt != 0) {
                        if (hourInt >= 10) hourInt.toString() else "0$hourInt"
                    } else {
                        "12"
                    }
                } else {
                    dayTime = LocaleText.getText(StringKey.DAY_AFTERNOON)
                    hour = if (hourInt != 12) {
                        if ((hourInt - 12) < 10) "0" + (hourInt - 12) else (hourInt - 12).toString()
                    } else {
                        "12"
                    }
                }
            }

            // In 24-hour mode dayTime stays empty and the hour is shown as received, e.g. 15:52.
            timeView.setText(if (dayTime.length > 0) "$dayTime $hour:$minute" else "$hour:$minute")
        } catch (e: NumberFormatException) {
            // Only a non-numeric field from toInt lands here; it is logged under the builder's tag
            // and the timer row is hidden.
            Logger2.logError(builder.tag as String?, e.message)
            timerLayout.setVisibility(View.GONE)
        }
    }

}
