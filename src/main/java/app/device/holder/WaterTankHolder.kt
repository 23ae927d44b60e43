/*
 * Fills a water-flow device's panel card with today's and last water usage. For the sensorHcs048B
 * model with a configured tank, it replaces the last-usage figure with the remaining tank volume.
 * updateWorkState sets up both summary rows and picks litre or gallon labels from the home's
 * volume unit. It writes '--' for the -1 marker, and also for last usage when offline. The tank
 * branch reads tank size and warning level from the sub-device's custom parameter and switches to
 * the warning font at or below that level.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WaterFlowCustomBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS048BHolderBuilder
import java.math.BigDecimal

class WaterTankHolder(builder: HCS048BHolderBuilder, mContext: Context, view: View) :
    DevicePanelHolder(builder, mContext, view) {

    val layout: LinearLayout = view.findViewById(R.id.layout_status_summary)
    val titleText2: TextView = view.findViewById(R.id.tv_status_hint)
    val usageText: TextView = view.findViewById(R.id.tv_status5)
    val lastUsageText: TextView = view.findViewById(R.id.tv_our_information)
    val divider: View = view.findViewById(R.id.divider1)
    val tankLayout: LinearLayout = view.findViewById(R.id.layout_status_summary2)
    val tankTitleText: TextView = view.findViewById(R.id.tv_status_hint2)
    val todayUsageText: TextView = view.findViewById(R.id.tv_status6)
    val todayLabelText: TextView = view.findViewById(R.id.tv_our_information2)

    override fun updateWorkState(panel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        layout.visibility = View.VISIBLE
        titleText2.visibility = View.GONE
        usageText.visibility = View.VISIBLE
        lastUsageText.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        tankLayout.visibility = View.VISIBLE
        tankTitleText.visibility = View.GONE
        todayUsageText.visibility = View.VISIBLE
        todayLabelText.visibility = View.VISIBLE

        UiConfigUtils.applyFontStyle(
            todayLabelText,
            UiConfigHolder.uiConfig.fontStyle.level_4_sub_information
        )
        UiConfigUtils.applyFontStyle(
            lastUsageText,
            UiConfigHolder.uiConfig.fontStyle.level_4_sub_information
        )
        todayLabelText.text = LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE)
        // Line breaks in the label become spaces so it reads on one line; for zh-CN the spaces are
        // then removed entirely.
        var lastUsageTitle = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE).replace(
            "\n",
            " "
        )
        if ((Business.language == "zh-CN")) {
            lastUsageTitle = lastUsageTitle.replace(" ", "")
        }
        lastUsageText.text = lastUsageTitle
        val home = Business.mHome
        // Only volumeUnit 0 selects the litre label; a null home or any other value gives gallons.
        val unitStr =
            if ((home != null && home.volumeUnit == 0)) LocaleText.getText(StringKey.UNIT_CAPACITY_L) else LocaleText.getText(
                StringKey.UNIT_CAPACITY_GAL
            )
        var formatValue: String
        val isOnline = !offline && panel.isTakeOn

        val mainFontStyle = UiConfigHolder.uiConfig.fontStyle.main_title
        val warningFontStyle = UiConfigHolder.uiConfig.fontStyle.main_title_warning

        // Today's usage ignores the online state: it shows '--' only for the -1 marker, so an
        // offline device still shows panel.todayWaterUsage.
        if ((panel.todayWaterUsage == -1f)) {
            formatValue = "--$unitStr"
        } else {
            formatValue = "${panel.todayWaterUsage}${unitStr}"
        }
        todayUsageText.text = formatValue
        // Last usage needs both !offline and panel.isTakeOn; otherwise it reads '--' whatever
        // value is stored.
        if (!isOnline) {
            formatValue = "--$unitStr"
        } else if ((panel.lastWaterUsage == -1f)) {
            formatValue = "--$unitStr"
        } else {
            formatValue = "${panel.lastWaterUsage}${unitStr}"
        }
        usageText.text = formatValue
        UiConfigUtils.applyFontStyle(todayUsageText, mainFontStyle)
        UiConfigUtils.applyFontStyle(usageText, mainFontStyle)

        if (panel.modelCode == ProductModels.sensorHcs048B.modelCode) {
            // Tank data comes from the sub-device matched by the panel's MID; a missing sub-device
            // hands null to getParamBean.
            val hcs048B = GatewayHelper.findSubDevice(panel, Business, panel.panelId.MID)
            val waterFlowBean = WaterFlowCustomBean.getParamBean(hcs048B?.waterFlowCustomParam)
            // A tank total of 0 or less means no tank is set up, and the card keeps the last-usage
            // display.
            if (waterFlowBean.waterTankTotalWater > 0) {
                lastUsageText.text = LocaleText.getText(StringKey.WATER_TANK_CAPACITY)
                val remainingWaterTank = HCS048BHolderBuilder.calcRemainingWaterTank(
                    panel,
                    waterFlowBean
                )
                // dbStr stays '--' when offline or when calcRemainingWaterTank returns the -1
                // marker; a zero or negative remainder shows 0.0.
                var dbStr: Any = "--"
                if (isOnline && remainingWaterTank != -1f) {
                    if (remainingWaterTank <= 0) {
                        dbStr = "0.0"
                    } else {
                        val currentHome = Business.mHome
                        if ((currentHome != null && currentHome.volumeUnit == 0)) {
                            // In litres one decimal is kept, e.g. 12.35 becomes 12.4.
                            dbStr = BigDecimal(remainingWaterTank.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                        } else {
                            val ZERO_DECIMALS = 1
                            // litres to gallons
                            val waterFlow = remainingWaterTank * 0.2642f

                            // Small gallon values keep two decimals: 20 L gives 5.284 gal, shown
                            // as 5.28, while 50 L gives 13.21, shown as 13.2.
                            val ZERO_DECIMAL = if (waterFlow < 10) {
                                ZERO_DECIMALS + 1
                            } else {
                                ZERO_DECIMALS
                            }
                            dbStr = BigDecimal(waterFlow.toString()).setScale(ZERO_DECIMAL, BigDecimal.ROUND_HALF_UP)
                        }
                    }
                }
                val tankUnitText = "${dbStr}${unitStr}"
                usageText.text = tankUnitText
                // The warning font needs a positive warning level and a remaining volume at or
                // below it, compared before unit conversion; otherwise usageText keeps the main
                // title font set above.
                if (isOnline && remainingWaterTank != -1f && (waterFlowBean.waterTankWarning > 0) && (remainingWaterTank <= waterFlowBean.waterTankWarning)) {
                    if (waterFlowBean.waterTankTotalWater > 0) {
                        UiConfigUtils.applyFontStyle(usageText, warningFontStyle)
                    }
                }
            }
        }
    }
}
