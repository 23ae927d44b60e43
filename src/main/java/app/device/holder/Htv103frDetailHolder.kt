/*
 * Draws the detail card of a valve device. bind sets fonts, the last water usage line with its
 * volume unit and, for a sub device on a port above 1, a prefixed title. updateBattery shows a
 * valve fault or low battery alarm when either applies, and otherwise hands a healthy panel to
 * updateWorkState. updateWorkState draws the card from panel.workMode: mode 0 shows the next plan
 * time parsed from the builder's fixed-width string, and modes 1, 2, 3 and 7 show a running
 * status.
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
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV103FRFHolderBuilder
import java.util.Calendar

class Htv103frDetailHolder(
    val holderBuilder: HTV103FRFHolderBuilder, mContext: Context, view: View
) : DevicePanelHolder(holderBuilder, mContext, view) {

    val planContainer: LinearLayout = view.findViewById(R.id.planLayout)
    /**
     * Despite its name, this is bound to the R.id.timeText view, and updateWorkState only ever
     * makes it INVISIBLE.
     */
    val dateLabel: TextView = view.findViewById(R.id.timeText)
    /**
     * Shows the last water consumption figure with its unit, even though its view id is dateText.
     */
    val lastWaterText: TextView = view.findViewById(R.id.dateText)
    val waterUsageText: TextView = view.findViewById(R.id.nextPlanTitle)
    val alarmLayout: LinearLayout = view.findViewById(R.id.alarmLayout)
    /**
     * timeText shows the next plan time of day, and nextPlanText shows its formatted date.
     */
    val timeText: TextView = view.findViewById(R.id.timeText2)
    val nextPlanText: TextView = view.findViewById(R.id.dateText2)
    val nextPlanLabel: TextView = view.findViewById(R.id.nextPlanTitle2)
    val wateringLayout: LinearLayout = view.findViewById(R.id.wateringLayout)
    val statusText4: TextView = view.findViewById(R.id.wateringStatusText)
    val iconView: ImageView = view.findViewById(R.id.deviceIcon)
    val divider: View = view.findViewById(R.id.view9)

    override fun bind(panel: DevicePanel, isMapMode: Boolean) {
        super.bind(panel, isMapMode)
        ViewUtils.applyLevel4SubInfoFont(nextPlanLabel)
        ViewUtils.applyLevel4SubInfoFont(waterUsageText)
        ViewUtils.applyLevel1TitleFont(lastWaterText)
        ViewUtils.applyThemeIcon(iconView)
        UiConfigUtils.applyFontStyle(statusText4, UiConfigHolder.uiConfig.fontStyle.text_information_t1)
        iconView.setImageResource(2131690050)
        
        holderBuilder.checkTiDevice(panel)
        
        planContainer.visibility = View.GONE
        divider.visibility = View.GONE
        
        // Line breaks in the localized title become spaces; for zh-CN every space is then removed,
        // so the title reads as one run.
        val usageTitle = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE).replace("\n", " ")
        waterUsageText.text = if (Business.language == "zh-CN") usageTitle.replace(" ", "") else usageTitle
        nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        
        // volumeUnit 0 selects the litre text; any other value, including a null home, selects
        // gallons. The unit is appended with no space, so a consumption of 12 reads as 12 followed
        // directly by the unit text.
        val unit = if (Business.mHome?.volumeUnit == 0) 
            LocaleText.getText(StringKey.UNIT_CAPACITY_L) 
        else 
            LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
        lastWaterText.text = "${panel.lastWaterCons}$unit"
        
        var subDevice = GatewayHelper.findSubDevice(
            panel, 
            Business, 
            panel.panelId.mid
        )
        
        // A missing sub device counts as port 1. Only a port number above 1 passes titleText to
        // GatewayHelper.setPrefixedText.
        var portNo = subDevice?.portNumber ?: 1
        if (portNo > 1) {
            GatewayHelper.setPrefixedText(
                panel.getEventDisplayName(true), 
                panel.linkedPositionName, 
                titleText
            )
        }
    }

    override fun updateBattery(panel: DevicePanel) {
        // A valve fault takes precedence over low battery when both hold, and bat 3 counts as low
        // power. With no alarm, a panel that is offline or has isTakeOn false keeps whatever was
        // drawn before.
        if (panel.isWaterLeak || panel.bat == 3) {
            statusText.visibility = View.GONE
            lowPowerText.visibility = View.VISIBLE
            
            UiConfigUtils.applyFontStyle(lowPowerText, UiConfigHolder.uiConfig.fontStyle.level_1_content_alarm)
            
            if (panel.isWaterLeak) {
                lowPowerText.text = LocaleText.getText(StringKey.STATUS_VALVE_FAULT)
            } else if (panel.bat == 3) {
                lowPowerText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
            }
        } else if (!offline && panel.isTakeOn) {
            updateWorkState(panel)
        }
    }

    override fun updateWorkState(panel: DevicePanel) {
        // Every call hides these views first, so a workMode outside 0, 1, 2, 3 and 7 leaves them
        // all hidden.
        alarmLayout.visibility = View.GONE
        wateringLayout.visibility = View.GONE
        dateLabel.visibility = View.INVISIBLE
        statusText.visibility = View.GONE
        
        ViewUtils.applyLevel1TitleFont(nextPlanText)
        val titleStyle = UiConfigHolder.uiConfig.fontStyle.level_1_title
        UiConfigUtils.applyFontStyle(timeText, titleStyle)
        
        when (panel.workMode) {
            0 -> {
                if (panel.isWaterShortage) {
                    timerLayout.visibility = View.GONE
                    lowPowerText.visibility = View.VISIBLE
                    UiConfigUtils.applyFontStyle(lowPowerText, UiConfigHolder.uiConfig.fontStyle.level_1_content_alarm)
                    lowPowerText.text = LocaleText.getText(StringKey.STATUS_WATER_SHORTAGE)
                } else {
                    timerLayout.visibility = View.VISIBLE
                    lowPowerText.visibility = View.GONE
                    alarmLayout.visibility = View.VISIBLE
                    wateringLayout.visibility = View.GONE
                    
                    // The string has to be exactly 16 characters. Fields are read by position
                    // (year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16), so the separator
                    // characters are never checked.
                    val dateStr = holderBuilder.getNextPlanTime(panel)
                    if (dateStr.isNullOrEmpty() || dateStr.length != 16) {
                        nextPlanText.text = "--"
                        timeText.text = ""
                        return
                    }
                    
                    try {
                        val year = dateStr.substring(0, 4).toInt()
                        // Calendar months are zero-based, so a month field of 05 becomes 4.
                        val month = dateStr.substring(5, 7).toInt() - 1
                        val day = dateStr.substring(8, 10).toInt()
                        val hourStr: String = dateStr.substring(11, 13)
                        val minuteStr: String = dateStr.substring(14, 16)
                        val hour = hourStr.toInt()
                        val minute = minuteStr.toInt()
                        
                        val calendar = Calendar.getInstance().apply {
                            set(year, month, day, hour, minute)
                        }
                        
                        nextPlanText.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)
                        var timeUnit = ""
                        var displayHour = hourStr
                        
                        // timeUnit 1 switches to 12-hour text: hours 0 to 11 take the morning text
                        // and hours 12 to 23 take the afternoon text.
                        if (Business.mHome?.timeUnit == 1) {
                            val hourInt = hourStr.toInt()
                            timeUnit = if (hourInt < 12) {
                                LocaleText.getText(StringKey.DAY_MORNING)
                            } else {
                                LocaleText.getText(StringKey.DAY_AFTERNOON)
                            }
                            
                            // Worked hours: 0 gives 12, 9 gives 09, 11 gives 11, 12 gives 12, 14
                            // gives 02 and 23 gives 11. The minute string is reused as parsed.
                            displayHour = when {
                                hourInt < 12 -> if (hourInt == 0) "12" else if (hourInt >= 10) hourInt.toString() else "0$hourInt"
                                hourInt.toString() == "12" -> "12"
                                else -> {
                                    val amPmInt = hourInt - 12
                                    if (amPmInt < 10) "0$amPmInt" else amPmInt.toString()
                                }
                            }
                        }
                        
                        timeText.text = "$timeUnit $displayHour:$minuteStr"
                    } catch (e: NumberFormatException) {
                        Logger2.logError(holderBuilder.tag, e.message)
                        nextPlanText.text = "--"
                        timeText.text = ""
                    }
                }
            }
            1, 2, 3, 7 -> {
                timerLayout.visibility = View.VISIBLE
                lowPowerText.visibility = View.GONE
                alarmLayout.visibility = View.GONE
                wateringLayout.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
                
                // The model check comes first, so that model shows flushing in every running mode;
                // for other models, mode 7 shows soaking and modes 1, 2 and 3 show watering.
                statusText4.text = if (panel.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                    LocaleText.getText(StringKey.STATUS_FLUSHING)
                } else if (panel.workMode == 7) {
                    LocaleText.getText(StringKey.STATUS_SOAKING)
                } else {
                    LocaleText.getText(StringKey.STATUS_WATERING)
                }
            }
        }
    }
}
