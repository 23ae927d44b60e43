/*
 * Draws the compact status row of a sub-device valve. bind styles the views, shows the status
 * layout and hides both optional layouts when the panel has a valve fault or low battery (bat 3),
 * is offline, or has isTakeOn false. refreshLowPower writes that alarm into statusText, or hands a
 * healthy online panel to refreshStatusDetail. refreshStatusDetail shows either the next plan time
 * for workMode 0 or a running status for modes 1, 2, 3 and 7. Both refresh methods are final, so
 * subclasses can extend bind but cannot change these rules.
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
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV103FRFHolderBuilder
import java.util.Calendar

open class Htv103frStatusHolder(
    val holderBuilder: HTV103FRFHolderBuilder, mContext: Context, view: View
) : SubDeviceHolder(holderBuilder, mContext, view) {

    val nextPlanLabel: TextView = view.findViewById(R.id.viewStatusText)
    /**
     * timeText is bound to the wateringStatus view and dateText to zoneProportion; here they carry
     * the next plan time and its date.
     */
    val timeText: TextView = view.findViewById(R.id.wateringStatus)
    val dateText: TextView = view.findViewById(R.id.zoneProportion)
    val statusLayout: LinearLayout = view.findViewById(R.id.statusLayout)
    val iconView: ImageView = view.findViewById(R.id.twoZoneIcon)
    val statusText3: TextView = view.findViewById(R.id.statusText)

    override fun bind(panel: DevicePanel, isMapMode: Boolean) {
        super.bind(panel, isMapMode)
        ViewUtils.applyLevel3ContentFont(nextPlanLabel)
        ViewUtils.applyLevel5TitleFont(timeText)
        ViewUtils.applyLevel5TitleFont(dateText)
        ViewUtils.applyThemeIcon(iconView)
        UiConfigUtils.applyFontStyle(statusText3, UiConfigHolder.uiConfig.fontStyle.text_information_t3)
        statusLayout.visibility = View.VISIBLE
        nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        
        val isWarning = panel.isWaterLeak || panel.bat == 3
        // These are the same conditions under which refreshLowPower does not reach
        // refreshStatusDetail, so stale plan or watering rows stay hidden.
        if (isWarning || offline || !panel.isTakeOn) {
            layoutHidden1.visibility = View.GONE
            layoutHidden2.visibility = View.GONE
        }
    }

    final override fun refreshLowPower(panel: DevicePanel) {
        if (panel.isWaterLeak || panel.bat == 3) {
            UiConfigUtils.applyFontStyle(statusText, UiConfigHolder.uiConfig.fontStyle.level_5_content_alarm)
            if (panel.isWaterLeak) {
                statusText.text = LocaleText.getText(StringKey.STATUS_VALVE_FAULT)
            } else if (panel.bat == 3) {
                statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
            }
        } else if (!offline && panel.isTakeOn) {
            refreshStatusDetail(panel)
        }
    }

    final override fun refreshStatusDetail(panel: DevicePanel) {
        when (panel.workMode) {
            0 -> {
                // A water shortage hides both optional layouts and shows an alarm-styled message
                // in statusText instead.
                if (panel.isWaterShortage) {
                    layoutHidden1.visibility = View.GONE
                    layoutHidden2.visibility = View.GONE
                    UiConfigUtils.applyFontStyle(statusText, UiConfigHolder.uiConfig.fontStyle.level_5_content_alarm)
                    statusText.text = LocaleText.getText(StringKey.STATUS_WATER_SHORTAGE)
                } else {
                    // layoutHidden2 is shown for the plan view, while layoutHidden1, which the
                    // running modes use, and onlineLayout are hidden.
                    layoutHidden2.visibility = View.VISIBLE
                    layoutHidden1.visibility = View.GONE
                    onlineLayout.visibility = View.GONE
                    
                    val dateStr = holderBuilder.getNextPlanTime(panel)
                    // The string has the same fixed 16-character, fixed-position layout as in the
                    // detail holder. Here the fallback puts "--" in timeText and blanks the date.
                    if (dateStr.isNullOrEmpty() || dateStr.length != 16) {
                        timeText.text = "--"
                        dateText.text = ""
                        return
                    }
                    
                    try {
                        val year = dateStr.substring(0, 4).toInt()
                        // Calendar months are zero-based, so the month field is reduced by one
                        // before set.
                        val month = dateStr.substring(5, 7).toInt() - 1
                        val day = dateStr.substring(8, 10).toInt()
                        val hourStr = dateStr.substring(11, 13)
                        val minuteStr = dateStr.substring(14, 16)
                        val hour = hourStr.toInt()
                        val minute = minuteStr.toInt()
                        
                        val calendar = Calendar.getInstance().apply {
                            set(year, month, day, hour, minute)
                        }
                        
                        dateText.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)
                        val displayHour = hour
                        var timeUnitStr = ""
                        var timeStr = hourStr
                        
                        // With timeUnit 1, hour 13 gives the afternoon text and 01, and hour 0
                        // gives the morning text and 12.
                        if (Business.mHome?.timeUnit == 1) {
                            timeUnitStr = if (displayHour < 12) {
                                LocaleText.getText(StringKey.DAY_MORNING)
                            } else {
                                LocaleText.getText(StringKey.DAY_AFTERNOON)
                            }
                            timeStr = when {
                                displayHour < 12 -> if (displayHour == 0) "12" else {
                                    if (displayHour >= 10) displayHour.toString() else "0$displayHour"
                                }
                                displayHour == 12 -> "12"
                                else -> {
                                    val amPmHour = displayHour - 12
                                    if (amPmHour < 10) "0$amPmHour" else amPmHour.toString()
                                }
                            }
                        }
                        
                        // When there is no day-part text, the time is written without a leading
                        // space, for example 14:30 when timeUnit is not 1.
                        val timeDisplay = if (timeUnitStr.isNotEmpty()) {
                            "$timeUnitStr $timeStr:$minuteStr"
                        } else {
                            "$timeStr:$minuteStr"
                        }
                        timeText.text = timeDisplay
                    } catch (e: NumberFormatException) {
                        Logger2.logError(holderBuilder.tag, e.message)
                        timeText.text = "--"
                        dateText.text = ""
                    }
                }
            }
            1, 2, 3, 7 -> {
                layoutHidden2.visibility = View.GONE
                layoutHidden1.visibility = View.VISIBLE
                onlineLayout.visibility = View.GONE
                iconView.setImageResource(2131690050)
                
                // The model check takes precedence over the mode, so that model always shows
                // flushing; for other models, mode 7 shows soaking and the rest show watering.
                statusText3.text = if (panel.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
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
