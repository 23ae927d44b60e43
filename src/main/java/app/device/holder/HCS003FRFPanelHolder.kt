/*
 * Fills a sub-device card for the HCS003FRF panel type with its current switch state and its next
 * timer event. refreshStatusDetail looks up the sub device through GatewayHelper and chooses, by
 * workMode, which timer to ask for. It then reads the timer string and splits it into a date line
 * and a clock line. The clock line follows the home's 12-hour or 24-hour setting. When no timer
 * exists or parsing fails, the timer row is hidden.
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
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS003FRFHolderBuilder
import java.util.Calendar

class HCS003FRFPanelHolder(
    private val builder5: HCS003FRFHolderBuilder,
    mContext: Context,
    view: View
) : SubDeviceHolder(builder5, mContext, view) {
    /**
     * Row holding the next-timer label, date and time; hidden whenever there is no usable time.
     */
    private val timerLayout: LinearLayout = view.findViewById(R.id.layout_next_timer)
    private val stateLabel: TextView = view.findViewById(R.id.text_timer_state)
    private val timeText: TextView = view.findViewById(R.id.text_timer_time)
    private val nextTimeText: TextView = view.findViewById(R.id.text_timer_time2)
    /**
     * Shows the current state as the localized "current state" prefix followed by the on or off
     * text.
     */
    private val timerLabel: TextView = view.findViewById(R.id.text_current_timer_state)

    override fun bind(panel: DevicePanel, showRoom: Boolean) {
        // Fonts are applied after the superclass bind, so they style whatever text that bind
        // already set.
        super.bind(panel, showRoom)
        // 应用字体配置
        ViewUtils.applyLevel4TitleFont(timerLabel)
        // 应用配置：标签文本（tag_column_unselected_state）
        val tagUnselectedStateStyle =
            UiConfigHolder.getUiConfig().fontStyle.tag_column_unselected_state
        TextStyleUtils.applyFontStyle(stateLabel, tagUnselectedStateStyle)
        ViewUtils.applyLevel5TitleFont(timeText)
        ViewUtils.applyLevel5TitleFont(nextTimeText)
    }

    override fun refreshStatusDetail(panel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        layoutHidden3.visibility = View.VISIBLE

        // Stays empty when workMode is neither 0 nor 1 or no sub device is found, which hides the
        // timer row below.
        var time: String = ""

        val business = Business
        val subDevice =
            GatewayHelper.findSubDevice(
                panel,
                business,
                panel.panelId.mid
            )

        when (panel.workMode) {
            0 -> {
                timerLabel.text =
                    LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(
                        StringKey.STATE_OFF
                    )

                // When off, the card asks the sub device for the timer passed argument 1 on this
                // panel's port and labels it as the next open time.
                time = if (subDevice != null) {
                    subDevice.getNextTimerTime(
                        1,
                        panel.port
                    )
                } else {
                    ""
                }
                stateLabel.text = LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME)
            }

            1 -> {
                timerLabel.text =
                    LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(
                        StringKey.STATE_ON
                    )
                // When on, it asks for the timer passed argument 0 and labels it as the next close
                // time.
                time = if (subDevice != null) {
                    subDevice.getNextTimerTime(
                        0,
                        panel.port
                    )
                } else {
                    ""
                }
                stateLabel.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
            }
        }

        // time format: yyyy-MM-dd HH:mm
        if (time.isEmpty()) {
            timerLayout.visibility = View.GONE
        } else {
            timerLayout.visibility = View.VISIBLE

            try {
                val year = time.substring(0, 4)
                val month = time.substring(5, 7)
                val day = time.substring(8, 10)
                var hours = time.substring(11, 13)
                val minutes = time.substring(14, 16)
                // Calendar starts at the current moment; month "12" becomes 11 because Calendar
                // months count from zero.
                val cal: Calendar = Calendar.getInstance()
                cal.set(Calendar.YEAR, year.toInt())
                cal.set(Calendar.MONTH, month.toInt() - 1)
                cal.set(Calendar.DAY_OF_MONTH, day.toInt())
                cal.set(Calendar.HOUR_OF_DAY, hours.toInt())
                cal.set(Calendar.MINUTE, minutes.toInt())
                nextTimeText.text =
                    LocaleText.formatDateTimeShort(
                        business.mHome?.dateFormat,
                        cal.getTime())

                var ap = ""
                // timeUnit 1 switches to 12-hour display: "00:30" gives the morning prefix and
                // "12:30", "18:05" gives the afternoon prefix and "06:05"; otherwise the text is "
                // " plus the parsed time.
                if (business.mHome?.timeUnit == 1) {
                    val h = hours.toInt()
                    if (h < 12) {
                        ap = LocaleText.getText(StringKey.DAY_MORNING)
                    } else {
                        ap = LocaleText.getText(StringKey.DAY_AFTERNOON)
                    }
                    if (h < 12) {
                        if (h == 0) {
                            hours = "12"
                        } else {
                            hours = if (h < 10) {
                                "0$h"
                            } else {
                                h.toString() + ""
                            }
                        }
                    } else {
                        if (h == 12) {
                            hours = "12"
                        } else {
                            hours = if (h - 12 < 10) {
                                "0" + (h - 12)
                            } else {
                                (h - 12).toString() + ""
                            }
                        }
                    }
                }
                timeText.text = ap + " " + hours + ":" + minutes
            } catch (e: NumberFormatException) {
                // On a non-numeric field the error is logged under the builder's tag and the whole
                // timer row is hidden instead of showing a placeholder.
                Logger2.logError(builder5.tag as String?, e.message)
                timerLayout.visibility = View.GONE
            }
        }
    }
}
