/*
 * Binds a secondary water-usage card: the last water consumption with its volume unit, plus either
 * the next planned time, the running activity or an alarm. Unlike a pure styling pass, bindIcons
 * also fills content. It sets the running icon, calls the builder's hookExtraInfo, hides the timer
 * row and divider, and writes the last-usage label and the consumption. updateBatteryState shows
 * leak and battery alarms in alarmText and otherwise re-binds only active panels. bindExtraContent
 * first hides the status, next-time and statusText views, then shows the set that matches
 * workMode. For the next plan it puts the date in warningView and the time in titleView.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import app.text.TextReplace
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
 * Taking builder as an overriding constructor property narrows its type to HTV124LTHolderBuilder
 * for this class and its subclasses.
 */
open class WaterUsageHolder(override val builder: HTV124LTHolderBuilder, context: Context, view: View) :
    SecondaryDeviceHolder(builder, context, view) {

    /**
     * Each view is resolved once from the card layout and must exist there.
     */
    @JvmField
    val timerLayout: LinearLayout = view.findViewById(R.id.timer_layout)
    @JvmField
    val spacerView: TextView = view.findViewById(R.id.spacer_view)
    @JvmField
    val consumptionView: TextView = view.findViewById(R.id.consumption_view)
    @JvmField
    val lastUsageView: TextView = view.findViewById(R.id.last_usage_view)
    @JvmField
    val statusLayout: LinearLayout = view.findViewById(R.id.status_layout)
    @JvmField
    val titleView: TextView = view.findViewById(R.id.title_view)
    @JvmField
    val warningView: TextView = view.findViewById(R.id.warning_view)
    @JvmField
    val nextPlanLabel: TextView = view.findViewById(R.id.next_plan_label)
    @JvmField
    val nextTimeLayout: LinearLayout = view.findViewById(R.id.next_time_layout)
    @JvmField
    val statusView: TextView = view.findViewById(R.id.usage_status_view)
    @JvmField
    val iconView: ImageView = view.findViewById(R.id.usage_device_icon)
    @JvmField
    val dividerView: View = view.findViewById(R.id.divider_view)

    override fun bindIcons(panel: DevicePanel, isLoading: Boolean) {
        super.bindIcons(panel, isLoading)

        // 应用四级内容文字样式到 nextPlanLabel 和 lastUsageView
        ViewUtils.applyLevel4SubInfoFont(nextPlanLabel)
        ViewUtils.applyLevel4SubInfoFont(lastUsageView)

        // 应用一级标题文字样式到 consumptionView
        ViewUtils.applyLevel1TitleFont(consumptionView)

        // 应用主题色到图标
        ViewUtils.applyThemeIcon(iconView)

        // 应用文本信息样式 T1 到水流标识文字
        val fontStyle = UiConfigHolder.getUiConfig().fontStyle
        val textInfoT1 = fontStyle.text_information_t1
        UiConfigUtils.applyFontStyle(statusView, textInfoT1)

        // The icon image is fixed here on every bind; bindExtraContent only toggles its
        // visibility.
        iconView.setImageResource(R.mipmap.cont_2_running)
        // Called on every bind, before the labels and consumption below are written.
        builder.hookExtraInfo(panel)
        // The timer row and divider are hidden on every bind; the methods here never show them
        // again.
        timerLayout.visibility = View.GONE
        dividerView.visibility = View.GONE
        var lastUsageStr = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE)
        // Line breaks in the localized label are flattened to spaces. For "zh-CN" all spaces are
        // then removed as well, so a two-line label becomes one joined line.
        lastUsageStr = TextReplace.replace(lastUsageStr, "\n", " ")
        if (Business.language == "zh-CN") {
            lastUsageStr = TextReplace.replace(lastUsageStr, " ", "")
        }
        lastUsageView.text = lastUsageStr
        nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        // A volumeUnit of 0 selects the litre text. Any other value, or a null home (null == 0 is
        // false), selects gallons.
        val unitStrId =
            if (Business.mHome?.volumeUnit == 0) StringKey.UNIT_CAPACITY_L else StringKey.UNIT_CAPACITY_GAL
        var unitStr = LocaleText.getText(unitStrId)
        // The value and unit are joined with no space, e.g. 12 followed directly by the unit text.
        consumptionView.text = panel.lastWaterCons.toString() + unitStr
    }

    final override fun updateBatteryState(panel: DevicePanel) {
        // Alarms go to alarmText, and statusText is hidden. When both flags are set the fault text
        // wins, because isWaterLeak is checked first.
        if (panel.isNoBattery || panel.isWaterLeak) {
            statusText.visibility = View.GONE
            alarmText.visibility = View.VISIBLE
            // 应用报警一级字号字体
            val fontStyle = UiConfigHolder.getUiConfig().fontStyle
            val alarmFontStyle = fontStyle.level_1_content_alarm
            UiConfigUtils.applyFontStyle(alarmText, alarmFontStyle)
            if (panel.isWaterLeak) {
                alarmText.text = LocaleText.getText(StringKey.STATUS_VALVE_FAULT)
            } else if (panel.isNoBattery) {
                alarmText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
            }
        } else if (builder.isActive(panel)) {
            bindExtraContent(panel)
        }
    }

    final override fun bindExtraContent(panel: DevicePanel) {
        // Resets shared rows so each mode starts from the same state. INVISIBLE keeps the spacer's
        // space in the layout, unlike GONE.
        statusLayout.visibility = View.GONE
        nextTimeLayout.visibility = View.GONE
        spacerView.visibility = View.INVISIBLE
        statusText.visibility = View.GONE
        // 应用一级标题文字样式到 warningView
        ViewUtils.applyLevel1TitleFont(warningView)
        val fontStyle = UiConfigHolder.getUiConfig().fontStyle
        // 应用一级标题字体到 titleView
        val level1TitleFontStyle = fontStyle.level_1_title
        UiConfigUtils.applyFontStyle(titleView, level1TitleFontStyle)
        // Modes other than 0, 1, 2, 3 and 7 leave the card in the reset state above, with
        // alarmText and extraLayout untouched.
        when (panel.workMode) {
            // Running modes show the next-time row and the icon with an activity text instead of a
            // time.
            1, 2, 3, 7 -> {
                extraLayout.visibility = View.VISIBLE
                alarmText.visibility = View.GONE
                statusLayout.visibility = View.GONE
                nextTimeLayout.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
                val statusStr: String
                // The model check runs first, so that model shows the flushing text even in mode
                // 7. Other models show soaking for mode 7 and watering for modes 1, 2 and 3.
                statusStr = if (panel.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                    LocaleText.getText(StringKey.STATUS_FLUSHING)
                } else if (panel.workMode == 7) {
                    LocaleText.getText(StringKey.STATUS_SOAKING)
                } else {
                    LocaleText.getText(StringKey.STATUS_WATERING)
                }
                statusView.text = statusStr
            }

            0 -> if (panel.isWaterShortage) {
                // Shortage hides the whole extra area and shows only the alarm, in the same style
                // as the battery alarms.
                extraLayout.visibility = View.GONE
                alarmText.visibility = View.VISIBLE
                // 应用报警一级字号字体
                val fontStyle = UiConfigHolder.getUiConfig().fontStyle
                val alarmFontStyle = fontStyle.level_1_content_alarm
                UiConfigUtils.applyFontStyle(alarmText, alarmFontStyle)
                alarmText.text = LocaleText.getText(StringKey.STATUS_WATER_SHORTAGE)
            } else {
                extraLayout.visibility = View.VISIBLE
                alarmText.visibility = View.GONE
                statusLayout.visibility = View.VISIBLE
                nextTimeLayout.visibility = View.GONE
                val nextPlanTime = builder.getNextPlanTime(panel)
                // The offsets below need exactly 16 characters (yyyy-MM-dd HH:mm). Any other
                // length returns early with "--" and an empty time, leaving the status row
                // visible.
                if (nextPlanTime == null || nextPlanTime.isEmpty() || nextPlanTime.length != 16) {
                    warningView.text = "--"
                    titleView.text = ""
                    return
                }
                try {
                    val year = nextPlanTime.substring(0, 4)
                    val month = nextPlanTime.substring(5, 7)
                    val day = nextPlanTime.substring(8, 10)
                    val hour24 = nextPlanTime.substring(11, 13)
                    val minute = nextPlanTime.substring(14, 16)
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.YEAR] = year.toInt()
                    // Calendar months are zero-based, so a month field of "03" is stored as 2.
                    calendar[Calendar.MONTH] = month.toInt() - 1
                    calendar[Calendar.DAY_OF_MONTH] = day.toInt()
                    calendar[Calendar.HOUR_OF_DAY] = hour24.toInt()
                    calendar[Calendar.MINUTE] = minute.toInt()
                    warningView.text = LocaleText.formatDateTimeShort(
                        Business.mHome?.dateFormat,
                        calendar.time)
                    var pmStr = ""
                    var hour = hour24
                    // 12 小时制：换算小时并加上上午/下午
                    if (Business.mHome?.timeUnit == 1) {
                        // Worked cases: 00 becomes 12 with the morning text, 08 stays 08, 12 stays
                        // 12 with the afternoon text, and 21 becomes 09 with the afternoon text.
                        val currentHour = hour24.toInt()
                        pmStr = if (currentHour < 12) {
                            LocaleText.getText(StringKey.DAY_MORNING)
                        } else {
                            LocaleText.getText(StringKey.DAY_AFTERNOON)
                        }
                        if (currentHour >= 12) {
                            hour = if (currentHour != 12) {
                                val i = currentHour - 12
                                if (i < 10) "0$i" else i.toString()
                            } else "12"
                        } else {
                            hour = if (currentHour != 0) {
                                if (currentHour < 10) "0$currentHour" else currentHour.toString()
                            } else "12"
                        }
                    }
                    // Without 12-hour mode the 24-hour value is shown as received, e.g. 21:30.
                    titleView.text = if (pmStr.isNotEmpty()) "$pmStr $hour:$minute" else "$hour:$minute"
                } catch (e: NumberFormatException) {
                    // Only a non-numeric field reaches this point; it is logged under the
                    // builder's tag and gets the same placeholder as a bad length.
                    Logger2.logError(builder.tag as String?, e.message)
                    warningView.text = "--"
                    titleView.text = ""
                }
            }
        }
    }
}
