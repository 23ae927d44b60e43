/*
 * Shows a timer socket's on/off state and when its next scheduled switch will happen, inside a
 * secondary device row. bindExtraContent looks up the sub-device panel and the sub-device through
 * Business. When the socket is on it takes the next close time, and when it is off it takes the
 * next open time. It then shows either the state alone, or the state plus a formatted time and
 * date. The time string is cut at fixed positions and rebuilt through a Calendar, so the home's
 * date format and its 12- or 24-hour setting can be applied.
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
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWG004WRFHolderBuilder
import java.util.Calendar

class SocketTimerSubHolder(
    private val holderBuilder: HWG004WRFHolderBuilder,
    mContext: Context, view: View
) : SecondaryDeviceHolder(holderBuilder, mContext, view) {

    private val timerLayout: LinearLayout = view.findViewById(R.id.ll_timer)
    private val stateText: TextView = view.findViewById(R.id.tv_current_state)
    private val timeText: TextView = view.findViewById(R.id.tv_current_time)
    private val nextTimerText: TextView = view.findViewById(R.id.tv_next_timer)

    override fun bindIcons(panel: DevicePanel, isNew: Boolean) {
        super.bindIcons(panel, isNew)
        ViewUtils.applyLevel1TitleFont(timeText)
        ViewUtils.applyLevel4SubInfoFont(nextTimerText)
        ViewUtils.applyLevel1TitleFont(stateText)
    }

    override fun bindExtraContent(panel: DevicePanel) {
        alarmText.visibility = View.GONE
        statusText.visibility = View.GONE
        extraLayout.visibility = View.VISIBLE
        timerLayout.visibility = View.VISIBLE

        // When no sub-panel is found, an empty id and address 0 are passed on. Both that case and
        // a null subDevice end with an empty nextTime.
        val subPanel = Business.getSubDevicePanel(Business.deviceList, panel.panelId.mid, 1, 1, 0)
        val subDevice = Business.getSubDevice(subPanel?.panelId?.mid ?: "", subPanel?.addr ?: 0)

        val workMode = subPanel?.workMode
        var state = ""
        var nextTime = ""

        // Any workMode other than 1 or 0, including null, leaves state and nextTime empty, so the
        // branch below shows an empty state text.
        when (workMode) {
            1 -> { // 当前开启：显示下次关闭时间
                state = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(StringKey.STATE_ON)
                nextTime = if (subDevice != null) subDevice.getNextTimerTime(0, subPanel!!.port) else ""
                nextTimerText.setText(LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME))
            }
            0 -> { // 当前关闭：显示下次开启时间
                state = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(StringKey.STATE_OFF)
                nextTime = if (subDevice != null) subDevice.getNextTimerTime(1, subPanel!!.port) else ""
                nextTimerText.setText(LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME))
            }
        }

        // An empty next time puts the state in the large time text and hides the separate state
        // and label rows.
        if (nextTime.isEmpty()) {
            // 无定时器：只显示当前状态
            timeText.setText(state)
            stateText.visibility = View.GONE
            timeText.visibility = View.VISIBLE
            nextTimerText.visibility = View.GONE
        } else {
            // 有定时器：显示状态、时间和日期
            stateText.setText(state)
            stateText.visibility = View.VISIBLE
            timeText.visibility = View.VISIBLE
            nextTimerText.visibility = View.VISIBLE

            // Fields are cut at fixed positions. The string must hold a four-digit year at 0–3 and
            // two-digit month, day, hour and minute at 5–6, 8–9, 11–12 and 14–15, with one
            // separator between each. A non-numeric field throws NumberFormatException, which
            // hides the time and label rows.
            try {
                // 截取时间字符串中的年、月、日、时、分
                val yearStr = nextTime.substring(0, 4)
                val monthStr = nextTime.substring(5, 7)
                val dayStr = nextTime.substring(8, 10)
                var hourStr = nextTime.substring(11, 13)
                val minute = nextTime.substring(14, 16)

                val cal = Calendar.getInstance()
                cal.set(Calendar.YEAR, Integer.parseInt(yearStr))
                cal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1) // 月份从0开始
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayStr))
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr))
                cal.set(Calendar.MINUTE, minute.toInt())

                // 按家庭设置的日期格式生成日期字符串
                val dateStr = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, cal.time)

                // 12 小时制：加上午/下午前缀，小时补足两位
                var timeStr = ""
                // In 12-hour mode the hour gets a morning or afternoon prefix and is mapped to
                // 12-hour form: 0 becomes 12, 9 becomes 09, 12 stays 12 and 15 becomes 03. In
                // other modes hourStr keeps the two digits cut from the string.
                if (Business.mHome?.timeUnit == 1) {
                    val hour = Integer.parseInt(hourStr)
                    timeStr = if (hour < 12) LocaleText.getText(StringKey.DAY_MORNING) else LocaleText.getText(StringKey.DAY_AFTERNOON)
                    if (hour < 12) {
                        if (hour == 0) hourStr = "12"
                        else {
                            hourStr = if (hour >= 10) hour.toString() else "0$hour"
                        }
                    } else {
                        if (hour == 12) hourStr = "12"
                        else {
                            val pmHour = hour - 12
                            hourStr = if (pmHour < 10) "0$pmHour" else pmHour.toString()
                        }
                    }
                }

                // 显示格式：时段前缀 + 时:分 + 空格 + 日期
                val displayTime = "$timeStr$hourStr:$minute $dateStr"
                timeText.setText(displayTime)
            } catch (e: NumberFormatException) {
                Logger2.logError(holderBuilder.tag, e.message)
                timeText.visibility = View.GONE
                nextTimerText.visibility = View.GONE
            }
        }
    }
}
