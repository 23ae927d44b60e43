/*
 * Binds an irrigation controller card. bindIcons applies fonts, the theme icon and the display
 * name. bindExtraContent fills the plan area with either the current watering status or the next
 * scheduled plan time. Both branches need a main device from ViewHelpers.findMainDevice; without
 * one, only the plan layout and its label are updated. Time and date text follow the home's time
 * unit, the language's AM/PM placement and the home's date format.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HIC1200LTHolderBuilder

import app.gateway.ViewHelpers
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey

import app.bundle.BundleUtils

import java.util.Date

class Hic1200WateringHolder(
    builder: HIC1200LTHolderBuilder,
    mContext: Context,
    view: View
) : DeviceCardHolder(builder, mContext, view) {

    /**
     * statusText2 takes the text_information_t3 font from the shared UI config, and the card name
     * uses getDisplayName(false).
     */
    override fun bindIcons(it: DevicePanel, isFromUser: Boolean) {
        super.bindIcons(it, isFromUser)
        ViewUtils.applyLevel3TitleFont(nextPlanLabel)
        ViewUtils.applyLevel5TitleFont(startTimeText)
        ViewUtils.applyLevel5TitleFont(endTimeText)
        ViewUtils.applyThemeIcon(statusIcon2)
        val font = app.util2.UiConfigHolder.uiConfig.fontStyle.text_information_t3
        app.util2.UiConfigUtils.applyFontStyle(statusText2,font)
        var name = it!!.getDisplayName(false)
        nameText.text = name
    }

    val nextPlanLabel: TextView = view.findViewById(R.id.tv_start_time)
    val startTimeText: TextView = view.findViewById(R.id.tvStartTime)
    val endTimeText: TextView = view.findViewById(R.id.tvEndTime)
    val planLayout: LinearLayout = view.findViewById(R.id.ll_alarm_icon)
    val statusIcon2: ImageView = view.findViewById(R.id.iv_state)
    val statusText2: TextView = view.findViewById(R.id.tv_value)

    override fun bindExtraContent(it: DevicePanel) {
        planLayout.visibility = View.VISIBLE
        nextPlanLabel.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        val mainDevice = ViewHelpers.findMainDevice(it, Business)
        if (mainDevice != null) {
            // These panels show a live status in the first row: getWateringZone(12) returning 0
            // gives the soaking text, and any other value gives the watering text.
            if (it.is801watering()) {
                secondRowLayout.visibility = View.GONE
                firstRowLayout.visibility = View.VISIBLE
                onlineLayout.visibility = View.GONE
                statusIcon2.setImageResource(R.drawable.icon_before_watering)
                val status = if (it.getWateringZone(12) == 0) LocaleText.getText(StringKey.STATUS_SOAKING) else LocaleText.getText(
                    StringKey.STATUS_WATERING)
                statusText2.text = status
            } else {
                secondRowLayout.visibility = View.VISIBLE
                firstRowLayout.visibility = View.GONE
                onlineLayout.visibility = View.GONE
                var nexPlan: Date? = null
                val timeInMillis = mainDevice.getMultiZoneNextPlan()
                // An empty plan string shows -- as the time and clears the date. Otherwise the
                // string is parsed with the yyyy/MM/dd HH:mm pattern.
                if (timeInMillis.length > 0) {
                    nexPlan = BundleUtils.parseDate("yyyy/MM/dd HH:mm", timeInMillis)
                    val mHome = Business.mHome
                    // timeUnit 0 gives 24-hour HH:mm. Otherwise 12-hour hh:mm is used, with the $1
                    // placeholder before or after the time as isApmStart decides; a null home also
                    // takes this 12-hour path.
                    var timeFormatStr = if (mHome != null && mHome.timeUnit == 0) "HH:mm" else if (Business.languageBean
                            .isApmStart()
                    ) "$1 hh:mm" else "hh:mm $1"
                    val dateFormat = LocaleText.getDateFormat(
                        Business.mHome?.dateFormat).format
                    // startTimeText gets the time and endTimeText the date, both formatted from
                    // the same parsed instant.
                    startTimeText.text = LocaleText.formatDateByPattern(
                        nexPlan!!.time, timeFormatStr)
                    endTimeText.text = LocaleText.formatDateByPattern(
                        nexPlan!!.time, dateFormat)
                } else {
                    endTimeText.text = ""
                    startTimeText.text = "--"
                }
            }
        }
    }
}
