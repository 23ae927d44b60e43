/*
 * Variant of the main card for multi-zone irrigators. After the base bind, bindExtraContent shows
 * either a watering row or the next planned run. It picks a zone id from the model code, looks up
 * the gateway and irrigator sub-devices through Business, and stops early when the gateway is
 * missing. When the irrigator is not watering, the gateway's next-plan string is parsed and split
 * into a time text and a date text, both formatted from the home's settings.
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

class IrrigatorNextPlanHolder(
    builder: MultiZoneIrrigatorHolderBuilder, context: Context, view: View
) : DeviceCardHolder(builder, context, view) {
    /**
     * These use the same view ids as the base tvContentForC3 and tvContent0. They therefore share
     * the base auto-size setup, while the fonts set in bindIcons below override the base ones
     * because super runs first.
     */
    private val tvNextPlanTitle: TextView = view.findViewById(R.id.tv_content_for_c3)
    private val tvStatusTitle: TextView = view.findViewById(R.id.tv_status_title)
    private val tvNextPlanClock: TextView = view.findViewById(R.id.tv_next_plan_clock)
    private val conNextPlan: LinearLayout = view.findViewById(R.id.con_next_plan_main)
    private val imgWatering: ImageView = view.findViewById(R.id.img_watering_main)
    private val tvWatering: TextView = view.findViewById(R.id.tv_content0)

    override fun bindIcons(panel: DevicePanel, showRoom: Boolean) {
        super.bindIcons(panel, showRoom)
        ViewUtils.applyLevel3ContentFont(tvNextPlanTitle)
        ViewUtils.applyLevel5TitleFont(tvStatusTitle)
        ViewUtils.applyLevel5TitleFont(tvNextPlanClock)
        ViewUtils.applyThemeIcon(imgWatering)
        val textInformationT3 = UiConfigHolder.getUiConfig().fontStyle.text_information_t3
        UiConfigUtils.applyFontStyle(tvWatering, textInformationT3)
    }

    override fun bindExtraContent(panel: DevicePanel) {
        val modelInfo = ProductModels.gatewayHwg007Wrf260
        // The zone id is 12 for panels that isHic1200WPanel accepts and 8 otherwise. The same id
        // feeds both getWateringZone and get801NextPlan.
        val zoneId = if (ProductModels.isHic1200WPanel(panel.modelCode)) {
            12
        } else {
            8
        }
        // The next-plan block and its title are shown before the gateway check. A missing gateway
        // therefore leaves the block visible with the title only, and the base row defaults stay
        // untouched.
        conNextPlan.isVisible=true
        //region下一项预约
        var text = LocaleText.getText(StringKey.NEXT_PLAN_TIME)
        tvNextPlanTitle.text = text
        //下一个预约是：
        val business = Business
        val panelId = panel.panelId.mid
        val gatewayPanel = business.getSubDevice(panelId, 1)
        val irrigatorPanel = business.getSubDevicePanel(business.deviceList, panelId, 1, 1, 0)
        if (gatewayPanel == null) {
            return
        }
        // Watering branch: the first row is shown and the status row hidden. If getWateringZone
        // returns 0 the soaking text is shown; any other value shows the watering text.
        if (irrigatorPanel != null && irrigatorPanel.is801watering()) {
            //浇水中
            layoutShow1.isVisible = false
            layoutShow0.isVisible = true
            conStatus.isVisible = false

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
            layoutShow1.isVisible = true
            layoutShow0.isVisible = false
            conStatus.isVisible = false
            val next_plan_time =
                gatewayPanel.get801NextPlan(zoneId)
            // An empty plan string skips the parsing and falls through to "--" in tvStatusTitle
            // and an empty clock text.
            if (next_plan_time.isNotEmpty()) {
                val date =
                    BundleUtils.parseDate("yyyy/MM/dd HH:mm", next_plan_time)
                val mHome = Business.mHome
                var timeFormatStr: String
                // The 24-hour "HH:mm" pattern is used only when a home exists with timeUnit 0. A
                // missing home takes the 12-hour branch, where the "$1" token goes before or after
                // the clock depending on isApmStart. A time part of 14:05 gives 14:05 in the first
                // case, or 02:05 plus the token otherwise.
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
                // tvStatusTitle receives the time, and tvNextPlanClock receives the date in the
                // home's dateFormat.
                tvStatusTitle.text = LocaleText.formatDateByPattern(date!!.time, timeFormatStr)
                tvNextPlanClock.text = LocaleText.formatDateByPattern(date!!.time, format.format)
                return
            }
            tvNextPlanClock.text = ""
            tvStatusTitle.text = "--"
        }
        //endregion
    }
}
