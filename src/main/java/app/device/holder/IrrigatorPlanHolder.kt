/*
 * Variant of the secondary card for multi-zone irrigators, with the same zone, sub-device and time
 * logic as IrrigatorNextPlanHolder. Instead of switching the base card's rows, it shows
 * layoutShow0 and toggles its own watering and next-plan containers inside it. Extra content
 * appears only for active panels with battery, through the base updateBatteryState. When not
 * watering, the gateway's next-plan string is split into a time text and a date text, with the
 * date format taken from the home.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.MultiZoneIrrigatorHolderBuilder

class IrrigatorPlanHolder(
    builder: MultiZoneIrrigatorHolderBuilder, context: Context, view: View
) : SecondaryDeviceHolder(builder, context, view) {
    private val conNextPlan: LinearLayout = view.findViewById(R.id.con_next_plan)
    private val tvNextPlan: TextView = view.findViewById(R.id.tv_next_plan)
    private val tvNextPlanTime: TextView = view.findViewById(R.id.tv_next_plan_time)
    private val tvNextPlanDate: TextView = view.findViewById(R.id.tv_next_plan_date)
    private val conWatering: LinearLayout = view.findViewById(R.id.con_watering)
    private val tvWatering: TextView = view.findViewById(R.id.tv_watering)
    private val imgWatering: ImageView = view.findViewById(R.id.img_watering)

    override fun bindIcons(panel: DevicePanel, showRoom: Boolean) {
        super.bindIcons(panel, showRoom)
        // The time and date texts both use the level_1_title style, and the watering text uses
        // text_information_t1.
        ViewUtils.applyLevel4SubInfoFont(tvNextPlan)
        var iconLevel1Title = UiConfigHolder.getUiConfig().fontStyle.level_1_title
        UiConfigUtils.applyFontStyle(tvNextPlanTime, iconLevel1Title)

        iconLevel1Title = UiConfigHolder.getUiConfig().fontStyle.level_1_title
        UiConfigUtils.applyFontStyle(tvNextPlanDate, iconLevel1Title)
        ViewUtils.applyThemeIcon(imgWatering)
        val textInformationT1 = UiConfigHolder.getUiConfig().fontStyle.text_information_t1
        UiConfigUtils.applyFontStyle(tvWatering, textInformationT1)
    }

    override fun bindExtraContent(panel: DevicePanel) {
        val modelInfo = ProductModels.gatewayHwg007Wrf260
        // The zone id is 12 for panels that isHic1200WPanel accepts and 8 otherwise. It is used
        // for both the watering state and the next plan.
        val zoneId = if (ProductModels.isHic1200WPanel(panel.modelCode)) {
            12
        } else {
            8
        }
        // The extra row replaces the status and low-power texts. Both are hidden here; this is
        // consistent because this method runs only when the panel is not low on battery.
        layoutShow0.isVisible = true
        tvLowPower.isVisible = false
        tvStatus.isVisible = false

        var text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        tvNextPlan.text = text

        // Both containers are hidden before the gateway check. A missing gateway therefore leaves
        // layoutShow0 visible with neither container shown.
        conNextPlan.isVisible = false
        conWatering.isVisible = false
        //下一个预约是：
        val business = Business
        val panelId = panel.panelId.mid
        val gatewayPanel = business.getSubDevice(panelId, 1)
        val irrigatorPanel = business.getSubDevicePanel(business.deviceList, panelId, 1, 1, 0)
        if (gatewayPanel == null) {
            return
        }
        // Watering branch: only the watering container is shown. A getWateringZone result of 0
        // gives the soaking text; any other value gives the watering text.
        if (irrigatorPanel != null && irrigatorPanel.is801watering()) {
            //浇水中
            conWatering.isVisible = true
            conNextPlan.isVisible = false

            imgWatering.setImageResource(R.drawable.ic_watering_running)

            val soaking = irrigatorPanel.getWateringZone(zoneId)
            text = if (soaking == 0) {
                LocaleText.getText(StringKey.STATUS_SOAKING)
            } else {
                LocaleText.getText(StringKey.STATUS_WATERING)
            }
            tvWatering.text = text
        } else {
            //浇水结束
            conWatering.isVisible = false
            conNextPlan.isVisible = true
            // This writes the same NEXT_PLAN_TIME text that was already set above.
            tvNextPlan.text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
            val next_plan_time =
                gatewayPanel.get801NextPlan(zoneId)

            if (next_plan_time.isNotEmpty()) {
                val date =
                    BundleUtils.parseDate("yyyy/MM/dd HH:mm", next_plan_time)
                val mHome = Business.mHome
                var timeFormatStr: String
                // The 24-hour "HH:mm" pattern is used only when a home exists with timeUnit 0.
                // Otherwise the "$1" token is placed first or last according to isApmStart.
                // Example: a time part of 14:05 gives 14:05, or 02:05 with the token.
                if (mHome != null && mHome.timeUnit == 0) {
                    timeFormatStr = "HH:mm"
                } else {
                    timeFormatStr = if (business.languageBean.isApmStart()) {
                        "\$1 hh:mm"
                    } else {
                        "hh:mm \$1"
                    }
                }
                val mHome1 = Business.mHome
                val format =
                    LocaleText.getDateFormat(mHome1?.dateFormat)
                // Time and date go to separate texts, and the date uses the pattern that
                // LocaleText derives from the home's dateFormat.
                tvNextPlanTime.text = LocaleText.formatDateByPattern(date!!.time, timeFormatStr)
                tvNextPlanDate.text = LocaleText.formatDateByPattern(date!!.time, format.format)
                return
            }
            // With no plan, the time is blank and the date shows "--". IrrigatorNextPlanHolder
            // puts its "--" in the time text instead.
            tvNextPlanTime.text = ""
            tvNextPlanDate.text = "--"
        }

    }

}
