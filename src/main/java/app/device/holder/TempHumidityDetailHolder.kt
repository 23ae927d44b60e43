/*
 * Fills a detail panel for a temperature and humidity sub-device. It shows the primary
 * temperature, the humidity and, when the sub-device found through GatewayHelper.findSubDevice has
 * a pool model code above zero, a second port's temperature, each as a text and icon pair styled
 * normal or alarm. Both overrides look up the sub-device by the panel's mid and read warning
 * thresholds from a WarningBean parsed from that sub-device's sensor parameter for port 1 or port
 * 2. updateWorkState resets the status, low-power and timer views and redraws each reading. bind
 * lets the base class bind and then may switch to the low-power layout. Fonts and icon tints come
 * from the shared UiConfigHolder configuration, and the temperature unit comes from the shared
 * Business home.
 */
package app.device.holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS015ARFPlusHolderBuilder
import format.StringFormatter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import java.math.BigDecimal

/**
 * Each view field is looked up once at construction, so the layout passed in must contain every
 * one of these ids.
 */
class TempHumidityDetailHolder(
    builder: HCS015ARFPlusHolderBuilder,
    mContext: Context, view: View
) : DevicePanelHolder(builder, mContext, view) {

    val otherPortPanel: LinearLayout = view.findViewById(R.id.ll_otherPortPanel)
    val otherPortText: TextView = view.findViewById(R.id.tv_otherPortText)
    val otherPortIcon: ImageView = view.findViewById(R.id.iv_otherPortIcon)
    val tempPanel: LinearLayout = view.findViewById(R.id.ll_tempPanel)
    val tempText: TextView = view.findViewById(R.id.tv_tempText)
    val tempIcon: ImageView = view.findViewById(R.id.iv_tempIcon)
    val humidityPanel: LinearLayout = view.findViewById(R.id.ll_humidityPanel)
    val humidityText: TextView = view.findViewById(R.id.tv_humidityText)
    val humidityIcon: ImageView = view.findViewById(R.id.iv_humidityIcon)
    /**
     * Shown and hidden together with otherPortPanel in updateWorkState, while bottomDivider is
     * made visible there on every call.
     */
    val otherPortDivider: View = view.findViewById(R.id.divider_other_port)
    val bottomDivider: View = view.findViewById(R.id.divider_bottom)

    @SuppressLint("SetTextI18n")
    override fun bind(devicePanel: DevicePanel, refresh: Boolean) {
        // The base binding runs first, so the low-power changes below overwrite whatever it set
        // for the status text, low-power text and timer in this call.
        super.bind(devicePanel, refresh)
        // 电量低
        val findSubDevice = GatewayHelper.findSubDevice(
            devicePanel,
            Business,
            devicePanel.panelId.mid
        )
        // The low-power layout applies only when poolModelCode is above zero (a null result from
        // GatewayHelper.findSubDevice counts as 0) and getOtherPortBat(2) returns exactly 3. It hides the status text
        // and timer and shows lowPowerText in the alarm style.
        if ((findSubDevice?.poolModelCode ?: 0) > 0) {
            // Port index 2 is the same index that updateWorkState passes to
            // getOtherPortTemperature for the second port.
            if (devicePanel.getOtherPortBat(2) == 3) {
                statusText.visibility = View.GONE
                lowPowerText.visibility = View.VISIBLE
                timerLayout.visibility = View.GONE
                UiConfigUtils.applyFontStyle(
                    lowPowerText,
                    UiConfigHolder.getUiConfig().fontStyle.level_1_content_alarm
                )
                lowPowerText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
                return
            }
        }
    }

    /**
     * Rebuilds the whole panel on each call, and each shown reading gets both its font style and
     * its icon tint in every branch, so a recycled holder keeps no alarm style from an earlier
     * device.
     */
    override fun updateWorkState(devicePanel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        val findSubDevice = GatewayHelper.findSubDevice(
            devicePanel,
            Business,
            devicePanel.panelId.mid
        )
        // A null result from GatewayHelper.findSubDevice counts as code 0, which hides the second-port panel and its
        // divider.
        val hasPoolDevice = (findSubDevice?.poolModelCode ?: 0) > 0

        // Icons are reset to their dark variants on each call before the tints below are applied
        // to them.
        otherPortIcon.setImageResource(R.mipmap.other_port_dark)
        tempIcon.setImageResource(R.mipmap.ic_temp_humidity_temp_dark)
        humidityIcon.setImageResource(R.mipmap.ic_temp_humidity_humidity_dark)

        if (hasPoolDevice){
            otherPortPanel.visibility = View.VISIBLE
            otherPortDivider.visibility = View.VISIBLE
        }else{
            otherPortPanel.visibility = View.GONE
            otherPortDivider.visibility = View.GONE
        }
        tempPanel.visibility = View.VISIBLE
        humidityPanel.visibility = View.VISIBLE
        bottomDivider.visibility = View.VISIBLE

        // Only a unit value of exactly 0 selects Celsius; any other value, and a null mHome, gives
        // Fahrenheit. The unit only labels the text, and no temperature is converted here.
        val homeTemperatureUnit = Business.mHome?.temperatureUnit
        var tempUnit =
            if (homeTemperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )

        // Styles and tints are read once per call from the shared configuration and reused for all
        // three readings.
        val mainTitle =
            UiConfigHolder.getUiConfig().fontStyle.main_title
        val mainTitleWarning =
            UiConfigHolder.getUiConfig().fontStyle.main_title_warning
        val imgImportantIcon =
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val imgAlarmIcon =
            UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon


        // Thresholds for the primary reading come from sensor parameter 1; with no sub-device an
        // empty string is passed instead.
        val warningBeanByParam =
            WarningBean.getWarningBeanByParam(findSubDevice?.getSensorDPWarningParam(1) ?: "")
        // The values 5000, 32767 and -32768 are matched exactly, before any rounding, and each
        // gets fixed text instead of a number. Only the 5000 text carries the unit, and it always
        // uses the normal style.
        if ( devicePanel.displayTemperature== 5000f) {
            tempText.text = StringFormatter.concatText("--", tempUnit)
            UiConfigUtils.applyFontStyle(tempText, mainTitle)
            UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
        } else if ( devicePanel.displayTemperature== 32767f) {// H
            tempText.text =StringFormatter.concatText("HH", "")
            // For HH, the alarm style depends only on whether the high-temperature warning is
            // enabled, with no threshold comparison.
            if (warningBeanByParam.isHighTempOn) {
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(tempText, mainTitle)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }
        } else if ( devicePanel.displayTemperature== -32768f) {// L：-32768
            tempText.text =StringFormatter.concatText("LL", "")
            if (warningBeanByParam.isLowTempOn) {
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(tempText, mainTitle)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }

            // 冰冻报警
            if (warningBeanByParam.isFreezeOn) {
                // This check runs after the low-temperature style, so an enabled freeze warning
                // turns LL to the alarm style and shows freezeIcon even when the low-temperature
                // warning is off.
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        }else {
            // The reading and all three thresholds go through the same
            // AppUtils.toTemperatureString and back to Float, so comparisons use display
            // precision. Each string must parse as a float, or toFloat throws
            // NumberFormatException.
            val temperature = AppUtils.toTemperatureString( devicePanel.displayTemperature).toFloat()
            val highTemp = AppUtils.toTemperatureString(warningBeanByParam.displayHighTemp).toFloat()
            val lowTemp = AppUtils.toTemperatureString(warningBeanByParam.displayLowTemp).toFloat()
            val freezeTemp =
                AppUtils.toTemperatureString(warningBeanByParam.displayFreezeTemp).toFloat()
            // The number is the Float's own string, so a whole value such as 24 shows as 24.0
            // before the unit.
            tempText.text = StringFormatter.concatText("$temperature", tempUnit)
            // High is tested before low and both bounds are inclusive: a reading of 30.0 against a
            // high threshold of 30.0 gets the alarm style.
            if (warningBeanByParam.isHighTempOn && temperature >= highTemp) {
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else if (warningBeanByParam.isLowTempOn && temperature <= lowTemp) {
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(tempText, mainTitle)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }
            // 冰冻报警
            if (warningBeanByParam.isFreezeOn && temperature <= freezeTemp) {
                // This runs after the high and low result, so a freeze hit overrides a normal
                // style. With a freeze threshold of 0.0 and a reading of -1.5, the text turns to
                // the alarm style and freezeIcon shows, even if the high and low warnings are off.
                UiConfigUtils.applyFontStyle(tempText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        }

        val humidityString:CharSequence
        // A humidity of -1 skips the threshold tests and shows --% in the normal style.
        if(devicePanel.humidity != -1) {
            // The alarm test uses the raw value while the text below caps at 100, and both bounds
            // are inclusive. A humidity of 105 with a high threshold of 90 shows 100% in the alarm
            // style.
            if ((warningBeanByParam.isHighHumidityOn && devicePanel.humidity >= warningBeanByParam.highHumidity) || (warningBeanByParam.isLowHumidityOn && devicePanel.humidity <= warningBeanByParam.lowHumidity)) {
                UiConfigUtils.applyFontStyle(humidityText, mainTitleWarning)
                UiConfigUtils.applyColorFilter(humidityIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(humidityText, mainTitle)
                UiConfigUtils.applyColorFilter(humidityIcon, imgImportantIcon)
            }
            humidityString =
                if (devicePanel.humidity > 100) StringFormatter.concatText("100", "%") else StringFormatter.concatText(
                    "${devicePanel.humidity}" ,"%")
        }else{
            UiConfigUtils.applyFontStyle(humidityText, mainTitle)
            UiConfigUtils.applyColorFilter(humidityIcon, imgImportantIcon)
            humidityString = StringFormatter.concatText("--" ,"%")
        }
        // The text is set once here because each branch above only builds the string.
        humidityText.text = humidityString
        // 端口2温度
        if (hasPoolDevice) {
            // Port 2 reads its thresholds from sensor parameter 2. This inner warningBeanByParam
            // shadows the port 1 one for the rest of the block, and port 2 has no freeze check.
            val otherPortTemperature =  devicePanel.getOtherPortTemperature(  2)
            val warningBeanByParam =
                WarningBean.getWarningBeanByParam(findSubDevice?.getSensorDPWarningParam(2) ?: "")
            // The same three exact values as the primary reading are matched here, with the same
            // texts.
            if (otherPortTemperature == 5000f) {
                otherPortText.text =StringFormatter.concatText("--", tempUnit)
                UiConfigUtils.applyFontStyle(otherPortText, mainTitle)
                UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
            } else if (otherPortTemperature == 32767f) { // H
                otherPortText.text =StringFormatter.concatText( "HH", "")
                if (warningBeanByParam.isHighTempOn) {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitleWarning)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitle)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            } else if (otherPortTemperature == -32768f) { // L：-32768
                otherPortText.text =StringFormatter.concatText("LL", "")
                if (warningBeanByParam.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitleWarning)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitle)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            } else {
                // Rounds to one decimal with HALF_UP through a BigDecimal built from the Float's
                // string, not through AppUtils.toTemperatureString. A reading of 23.45f becomes
                // 23.5, and a high threshold of 23.45 also becomes 23.5, so the inclusive test
                // gives the alarm style.
                val otherTemperature = otherPortTemperature.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                val highTemp =
                    warningBeanByParam.displayHighTemp.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                val lowTemp =
                    warningBeanByParam.displayLowTemp.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                otherPortText.text =
                    StringFormatter.concatText("${otherTemperature}", tempUnit)
                if (warningBeanByParam.isHighTempOn && otherTemperature >= highTemp) {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitleWarning)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else if (warningBeanByParam.isLowTempOn && otherTemperature <= lowTemp) {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitleWarning)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, mainTitle)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            }
        }

    }
}
