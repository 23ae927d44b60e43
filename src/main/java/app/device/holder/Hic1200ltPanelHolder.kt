/*
 * Fills a secondary device card that shows either a watering or soaking status or the next
 * scheduled plan time of the main device. bindIcons sets fonts, the theme icon and the title from
 * the panel's display name. bindExtraContent hides the inherited alarm and status text and shows
 * the extra layout. It then makes at most one of its two sections visible, chosen by whether the
 * panel is in the is801watering state.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.bundle.BundleUtils
import app.gateway.ViewHelpers
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HIC1200LTHolderBuilder
import java.util.Date

class Hic1200ltPanelHolder(
    holderBuilder: HIC1200LTHolderBuilder, mContext: Context, view: View
) : SecondaryDeviceHolder(holderBuilder, mContext, view) {

    val planContainer: LinearLayout = view.findViewById(R.id.planLayout)
    val timeText: TextView = view.findViewById(R.id.timeText)
    val dateText: TextView = view.findViewById(R.id.dateText)
    val nextPlanLabel: TextView = view.findViewById(R.id.nextPlanTitle)

    val wateringLayout: LinearLayout = view.findViewById(R.id.wateringLayout)
    val wateringStatusText: TextView = view.findViewById(R.id.wateringStatusText)
    val iconView: ImageView = view.findViewById(R.id.deviceIcon)

    override fun bindIcons(panel: DevicePanel, isMapMode: Boolean) {
        super.bindIcons(panel, isMapMode)
        ViewUtils.applyLevel4SubInfoFont(nextPlanLabel)
        ViewUtils.applyLevel1TitleFont(timeText)
        ViewUtils.applyLevel1TitleFont(dateText)
        ViewUtils.applyThemeIcon(iconView)
        UiConfigUtils.applyFontStyle(wateringStatusText, UiConfigHolder.uiConfig.fontStyle.text_information_t1)
        titleText.text = panel.getDisplayName(false)
    }

    override fun bindExtraContent(panel: DevicePanel) {
        alarmText.visibility = View.GONE
        statusText.visibility = View.GONE
        extraLayout.visibility = View.VISIBLE
        
        iconView.setImageResource(2131690050)
        nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        
        // Both sections are reset to GONE before the branch, so nothing from an earlier bind stays
        // visible; when no main device is found, both stay hidden.
        planContainer.visibility = View.GONE
        wateringLayout.visibility = View.GONE
        
        var mainDevice = ViewHelpers.findMainDevice(panel, Business)
        if (mainDevice != null) {
            if (panel.is801watering()) {
                wateringLayout.visibility = View.VISIBLE
                planContainer.visibility = View.GONE
                iconView.setImageResource(2131690050)
                
                // A reading of 0 from zone 12 is shown as soaking; any other value is shown as
                // watering.
                val status = if (panel.getWateringZone(12) == 0) {
                    LocaleText.getText(StringKey.STATUS_SOAKING)
                } else {
                    LocaleText.getText(StringKey.STATUS_WATERING)
                }
                wateringStatusText.text = status
            } else {
                wateringLayout.visibility = View.GONE
                planContainer.visibility = View.VISIBLE
                
                nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
                
                val planTime = mainDevice.getMultiZoneNextPlan()
                // An empty plan string shows a blank time and "--" for the date; otherwise the
                // text has to match yyyy/MM/dd HH:mm to be parsed.
                if (planTime.isNotEmpty()) {
                    val date: Date = BundleUtils.parseDate("yyyy/MM/dd HH:mm", planTime)!!
                    // timeUnit 0 gives the 24-hour HH:mm pattern; any other value, including a
                    // null home, gives hh:mm with the $1 token placed before or after it according
                    // to isApmStart.
                    val timeFormat = if (Business.mHome?.timeUnit == 0) "HH:mm" 
                                    else if (Business.languageBean.isApmStart()) "$1 hh:mm" 
                                    else "hh:mm $1"
                    // The date pattern comes from the home's dateFormat setting, so time and date
                    // are formatted from the same parsed instant with separate patterns.
                    val dateFormat = LocaleText.getDateFormat(Business.mHome?.dateFormat).format
                    
                    timeText.text = LocaleText.formatDateByPattern(date.time, timeFormat)
                    dateText.text = LocaleText.formatDateByPattern(date.time, dateFormat)
                } else {
                    timeText.text = ""
                    dateText.text = "--"
                }
            }
        }
    }
}
