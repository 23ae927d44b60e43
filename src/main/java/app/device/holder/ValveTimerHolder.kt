/*
 * Binds a device card that shows either the next planned time or the current activity, chosen by
 * the panel's workMode. bindIcons styles the text views and the icon. updateBatteryState gives
 * leak and battery alarms priority, and otherwise re-binds content only for active panels.
 * bindExtraContent switches the card between the water-shortage, next-plan and running layouts. In
 * the next-plan layout it splits a 16-character time from the builder into a localized date and a
 * 24- or 12-hour time. Both state methods are final, so subclasses of this open class keep this
 * flow.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV124LTHolderBuilder
import java.util.Calendar

/**
 * HTV124LT 电池阀门定时器设备卡片 Holder
 */
open class ValveTimerHolder(
    @JvmField val holderBuilder: HTV124LTHolderBuilder,
    context: Context,
    root: View
) : DeviceCardHolder(holderBuilder, context, root) {

    /**
     * Every view is looked up once at construction and must exist in the layout passed as root.
     */
    @JvmField
    val nextPlanView: TextView = root.findViewById(R.id.next_plan_view)
    @JvmField
    val timeView: TextView = root.findViewById(R.id.time_view)
    @JvmField
    val dateView: TextView = root.findViewById(R.id.date_view)
    @JvmField
    val infoLayout: LinearLayout = root.findViewById(R.id.info_layout)
    @JvmField
    val iconView: ImageView = root.findViewById(R.id.iv_device_icon)
    @JvmField
    val statusView: TextView = root.findViewById(R.id.status_view_)

    override fun bindIcons(panel: DevicePanel, isLoading: Boolean) {
        super.bindIcons(panel, isLoading)

        // 应用三级内容文字样式
        ViewUtils.applyLevel3ContentFont(nextPlanView)

        // 应用五级标题（大时间）文字样式
        ViewUtils.applyLevel5TitleFont(timeView)
        ViewUtils.applyLevel5TitleFont(dateView)

        // 应用主题色到图标
        ViewUtils.applyThemeIcon(iconView)

        // 应用文本信息样式 T3 到水流标识文字
        val fontStyle = UiConfigHolder.getUiConfig().fontStyle
        val textInfoT3 = fontStyle.text_information_t3
        UiConfigUtils.applyFontStyle(statusView, textInfoT3)
    }

    final override fun updateBatteryState(panel: DevicePanel) {
        // A leak and a missing battery share the alarm style on statusText. When both flags are
        // set the fault text wins, because isWaterLeak is checked first.
        if (panel.isNoBattery || panel.isWaterLeak) {
            val fontStyle = UiConfigHolder.getUiConfig().fontStyle
            val alarmStyle = fontStyle.level_5_content_alarm
            UiConfigUtils.applyFontStyle(statusText, alarmStyle)

            if (panel.isWaterLeak) {
                statusText.text = LocaleText.getText(StringKey.STATUS_VALVE_FAULT)
            } else if (panel.isNoBattery) {
                statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
            }
        } else if (holderBuilder.isActive(panel)) {
            bindExtraContent(panel)
        }
    }

    final override fun bindExtraContent(panel: DevicePanel) {
        // These two views are set for every mode, including modes the switch below does not
        // handle.
        infoLayout.visibility = View.VISIBLE
        nextPlanView.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)

        val workMode = panel.workMode

        // Mode 0 shows either the water-shortage alarm or the next plan. Modes 1, 2, 3 and 7 show
        // the running preview. Any other mode changes only infoLayout and nextPlanView.
        when (workMode) {
            0 -> {
                if (panel.isWaterShortage) {
                    // Water shortage hides both rows and writes to statusText with the alarm
                    // style, the same view updateBatteryState uses for its alarms.
                    waterTimePreviewLayout.visibility = View.GONE
                    secondRowLayout.visibility = View.GONE
                    val fontStyle = UiConfigHolder.getUiConfig().fontStyle
                    val alarmStyle = fontStyle.level_5_content_alarm
                    UiConfigUtils.applyFontStyle(statusText, alarmStyle)
                    statusText.text = LocaleText.getText(StringKey.STATUS_WATER_SHORTAGE)
                } else {
                    secondRowLayout.visibility = View.VISIBLE
                    waterTimePreviewLayout.visibility = View.GONE
                    onlineLayout.visibility = View.GONE

                    val nextPlanTime = holderBuilder.getNextPlanTime(panel)
                    // The exact-length test protects the fixed substring offsets below, which
                    // expect yyyy-MM-dd HH:mm. Any other length, like null, shows "--" with an
                    // empty date.
                    if (nextPlanTime == null || nextPlanTime.isEmpty() || nextPlanTime.length != 16) {
                        timeView.text = "--"
                        dateView.text = ""
                    } else {
                        try {
                            val year = nextPlanTime.substring(0, 4)
                            val month = nextPlanTime.substring(5, 7)
                            val day = nextPlanTime.substring(8, 10)
                            val hour24 = nextPlanTime.substring(11, 13)
                            val minute = nextPlanTime.substring(14, 16)

                            val calendar = Calendar.getInstance()
                            calendar[Calendar.YEAR] = year.toInt()
                            // Calendar months are zero-based, so a month field of "03" is stored
                            // as 2.
                            calendar[Calendar.MONTH] = month.toInt() - 1
                            calendar[Calendar.DAY_OF_MONTH] = day.toInt()
                            calendar[Calendar.HOUR_OF_DAY] = hour24.toInt()
                            calendar[Calendar.MINUTE] = minute.toInt()

                            dateView.text = LocaleText.formatDateTimeShort(
                                Business.mHome?.dateFormat,
                                calendar.time)

                            var meridiem = ""
                            var displayHour = hour24
                            // 12 小时制：换算小时并加上上午/下午
                            if (Business.mHome?.timeUnit == 1) {
                                // Worked cases: 00 becomes 12 with the morning text, 07 stays 07,
                                // 12 stays 12 with the afternoon text, and 23 becomes 11 with the
                                // afternoon text.
                                val h = hour24.toInt()
                                meridiem = if (h < 12) LocaleText.getText(StringKey.DAY_MORNING) else LocaleText.getText(StringKey.DAY_AFTERNOON)
                                if (h < 12) {
                                    displayHour = if (h == 0) "12" else (if (h >= 10) h.toString() else "0$h")
                                } else {
                                    if (h == 12) {
                                        displayHour = "12"
                                    } else {
                                        val h12 = h - 12
                                        displayHour = if (h12 < 10) "0$h12" else h12.toString()
                                    }
                                }
                            }
                            // Without 12-hour mode, meridiem stays empty and the 24-hour value is
                            // shown, e.g. 23:05.
                            timeView.text = if (meridiem.isNotEmpty()) "$meridiem $displayHour:$minute" else "$displayHour:$minute"
                        } catch (e: NumberFormatException) {
                            // Only a non-numeric field reaches this point; it is logged and gets
                            // the same placeholder as a bad length.
                            Logger2.logError(holderBuilder.tag as String?, e.message)
                            timeView.text = "--"
                            dateView.text = ""
                        }
                    }
                }
            }
            1, 2, 3, 7 -> {
                secondRowLayout.visibility = View.GONE
                waterTimePreviewLayout.visibility = View.VISIBLE
                onlineLayout.visibility = View.GONE
                // The icon is switched to the running image only here; the mode 0 paths never set
                // it back.
                iconView.setImageResource(R.mipmap.cont_2_running)

                // The model check runs first, so that model shows the flushing text even in mode
                // 7. Other models show soaking for mode 7 and watering for modes 1, 2 and 3.
                val stateStr = if (panel.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                    LocaleText.getText(StringKey.STATUS_FLUSHING)
                } else if (panel.workMode == 7) {
                    LocaleText.getText(StringKey.STATUS_SOAKING)
                } else {
                    LocaleText.getText(StringKey.STATUS_WATERING)
                }
                statusView.text = stateStr
            }
        }
    }
}
