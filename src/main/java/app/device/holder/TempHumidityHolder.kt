/*
 * Draws the compact row form of a temperature and humidity sub-device. It shows the primary
 * temperature, the humidity and, when the sub-device found through GatewayHelper.findSubDevice has
 * a pool model code above zero, a second port's temperature. bind lets the base class bind, clears
 * the name and may switch the row to a low-power status. refreshStatusDetail redraws each reading
 * with level 4 fonts and alarm or normal icon tints, using thresholds from a WarningBean parsed
 * per port. The two overrides write opposite visibilities to onlineLayout and layoutHidden1, so
 * whichever runs last decides what the row shows.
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
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import java.math.BigDecimal

/**
 * The view fields are looked up once at construction. This row has no dividers and no freeze icon,
 * so a freeze warning here only changes the style.
 */
class TempHumidityHolder(builder: HCS015ARFPlusHolderBuilder, mContext: Context, view: View) : SubDeviceHolder(builder, mContext, view) {
    val otherPortPanel: LinearLayout = view.findViewById(R.id.ll_otherPortPanel)
    val otherPortIcon: ImageView = view.findViewById(R.id.iv_otherPortIcon)
    val otherPortText: TextView = view.findViewById(R.id.tv_otherPortText)
    val tempPanel: LinearLayout = view.findViewById(R.id.ll_tempPanel)
    val tempIcon: ImageView = view.findViewById(R.id.iv_tempIcon)
    val tempText: TextView = view.findViewById(R.id.tv_tempText)
    val humidityPanel: LinearLayout = view.findViewById(R.id.ll_humidityPanel)
    val humidityIcon: ImageView = view.findViewById(R.id.iv_humidityIcon)
    val humidityText: TextView = view.findViewById(R.id.tv_humidityText)

    @SuppressLint("SetTextI18n")
    override fun bind(devicePanel: DevicePanel, refresh: Boolean) {
        super.bind(devicePanel, refresh)
        // This runs after super.bind, so the name stays empty whatever the base binding wrote into
        // nameText.
        nameText.text = ""
        val findSubDevice = GatewayHelper.findSubDevice(
            devicePanel,
            Business,
            devicePanel.panelId.mid
        )
        // 电量低
        if ((findSubDevice?.poolModelCode ?: 0) > 0) {
            // The low-power layout applies only when poolModelCode is above zero (a null result
            // from GatewayHelper.findSubDevice counts as 0) and getOtherPortBat(2) returns exactly 3. Otherwise the base
            // binding's layout is left as it is.
            if (devicePanel.getOtherPortBat(2) == 3) {
                // The three hidden layouts collapse and onlineLayout appears, the reverse of what
                // refreshStatusDetail sets. statusText then gets the low-power label in the level
                // 5 alarm font.
                layoutHidden1.visibility = View.GONE
                layoutHidden2.visibility = View.GONE
                layoutHidden3.visibility = View.GONE
                onlineLayout.visibility = View.VISIBLE
                UiConfigUtils.applyFontStyle(
                    statusText,
                    UiConfigHolder.getUiConfig().fontStyle.level_5_content_alarm
                )
                statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
                return
            }
        }

    }

    /**
     * Rebuilds each reading on every call, and each shown branch sets both the font style and the
     * icon tint, so a recycled row keeps no alarm style from an earlier device.
     */
    override fun refreshStatusDetail(devicePanel: DevicePanel) {
        val findSubDevice = GatewayHelper.findSubDevice(
            devicePanel,
            Business,
            devicePanel.panelId.mid
        )
        // A null result from GatewayHelper.findSubDevice counts as code 0, so the second-port panel stays hidden and its
        // readings are never computed.
        val hasPoolDevice = (findSubDevice?.poolModelCode ?: 0) > 0
        // Light icon variants are set here, where the detail holder uses the dark ones.
        otherPortIcon.setImageResource(R.mipmap.other_port)
        tempIcon.setImageResource(R.mipmap.ic_temp_humidity_temp)
        humidityIcon.setImageResource(R.mipmap.ic_temp_humidity_humidity)
        if (hasPoolDevice){
            otherPortPanel.visibility = View.VISIBLE
        }else{
            otherPortPanel.visibility = View.GONE
        }
        tempPanel.visibility = View.VISIBLE
        humidityPanel.visibility = View.VISIBLE
        // Hiding onlineLayout and showing layoutHidden1 undoes the low-power layout from bind,
        // while layoutHidden2 and layoutHidden3 are left as they are.
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE

        val level4Title =
            UiConfigHolder.getUiConfig().fontStyle.level_4_title
        val level4ContentAlarm =
            UiConfigHolder.getUiConfig().fontStyle.level_4_content_alarm
        val imgImportantIcon =
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val imgAlarmIcon =
            UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon


        // Only a unit of exactly 0 picks Celsius; any other value, or a null mHome, gives
        // Fahrenheit, and no value is converted.
        val homeTemperatureUnit = Business.mHome?.temperatureUnit

        // Port 1 thresholds come from sensor parameter 1; with no sub-device an empty string is
        // passed instead.
        val warningBeanByParam =
            WarningBean.getWarningBeanByParam(findSubDevice?.getSensorDPWarningParam(1) ?: "")
        var tempUnit =
            if (homeTemperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )
        // The exact values 5000, 32767 and -32768 replace the number with -- plus the unit, HH or
        // LL. The 5000 text is always in the normal style.
        if (devicePanel.displayTemperature == 5000f) {
            tempText.text ="--$tempUnit"
            UiConfigUtils.applyFontStyle(tempText, level4Title)
            UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
        }else if (devicePanel.displayTemperature == 32767f){ // H
            tempText.text ="HH"
            if (warningBeanByParam.isHighTempOn){
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            }else{
                UiConfigUtils.applyFontStyle(tempText, level4Title)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }
        }else if (devicePanel.displayTemperature == -32768f){ // L：-32768
            tempText.text ="LL"
            if (warningBeanByParam.isLowTempOn){
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            }else{
                UiConfigUtils.applyFontStyle(tempText, level4Title)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }
            // 冰冻报警
            if (warningBeanByParam.isFreezeOn){
                // An enabled freeze warning forces the alarm style on LL even when the
                // low-temperature warning is off.
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            }
        }else{
            // The reading and thresholds all go through AppUtils.toTemperatureString and toFloat,
            // so they are compared at display precision. A string that is not a float makes
            // toFloat throw NumberFormatException.
            val temperature = AppUtils.toTemperatureString(devicePanel.displayTemperature).toFloat()
            val highTemp = AppUtils.toTemperatureString(warningBeanByParam.displayHighTemp).toFloat()
            val lowTemp = AppUtils.toTemperatureString(warningBeanByParam.displayLowTemp).toFloat()
            val freezeTemp = AppUtils.toTemperatureString(warningBeanByParam.displayFreezeTemp).toFloat()
            // Float interpolation always gives at least one decimal, so 24 shows as 24.0 followed
            // by the unit text.
            tempText.text = "$temperature$tempUnit"
            // Thresholds are inclusive and high is tested first. The freeze test after this block
            // can still switch a normal style to alarm, for example with a freeze threshold of 0.0
            // and a reading of -2.0.
            if (warningBeanByParam.isHighTempOn && temperature >= highTemp) {
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else if (warningBeanByParam.isLowTempOn && temperature <= lowTemp) {
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(tempText, level4Title)
                UiConfigUtils.applyColorFilter(tempIcon, imgImportantIcon)
            }
            // 冰冻报警
            if (warningBeanByParam.isFreezeOn && temperature <= freezeTemp) {
                UiConfigUtils.applyFontStyle(tempText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(tempIcon, imgAlarmIcon)
            }
        }

        // A humidity of -1 skips the threshold tests and shows --% in the normal style.
        if (devicePanel.humidity != -1) {
            // The alarm test uses the raw humidity while the text caps at 100, so 105 with a high
            // threshold of 90 shows 100% in the alarm style.
            if ((warningBeanByParam.isHighHumidityOn && devicePanel.humidity >= warningBeanByParam.highHumidity) || (warningBeanByParam.isLowHumidityOn && devicePanel.humidity <= warningBeanByParam.lowHumidity)) {
                UiConfigUtils.applyFontStyle(humidityText, level4ContentAlarm)
                UiConfigUtils.applyColorFilter(humidityIcon, imgAlarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(humidityText, level4Title)
                UiConfigUtils.applyColorFilter(humidityIcon, imgImportantIcon)
            }
            val humidityString =
                if (devicePanel.humidity > 100) "100%" else "${devicePanel.humidity}%"
            humidityText.text = humidityString
        }else{
            UiConfigUtils.applyFontStyle(humidityText, level4Title)
            UiConfigUtils.applyColorFilter(humidityIcon, imgImportantIcon)
            humidityText.text = "--%"
        }

        // 端口2温度
        if (hasPoolDevice) {
            // Port 2 uses sensor parameter 2, and this inner warningBeanByParam shadows the port 1
            // one for the block. Port 2 has no freeze check.
            val otherPortTemperature = devicePanel.getOtherPortTemperature(2)
            val warningBeanByParam =
                WarningBean.getWarningBeanByParam(findSubDevice?.getSensorDPWarningParam(2) ?: "")
            if (otherPortTemperature == 5000f) {
                otherPortText.text =
                    "--$tempUnit"
                UiConfigUtils.applyFontStyle(otherPortText, level4Title)
                UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
            } else if (otherPortTemperature == 32767f) { // H
                otherPortText.text = "HH"
                if (warningBeanByParam.isHighTempOn) {
                    UiConfigUtils.applyFontStyle(otherPortText, level4ContentAlarm)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, level4Title)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            } else if (otherPortTemperature == -32768f) { // L：-32768
                otherPortText.text = "LL"
                if (warningBeanByParam.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(otherPortText, level4ContentAlarm)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, level4Title)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            } else {
                // Rounds HALF_UP to one decimal through a BigDecimal built from the Float's
                // string. A reading of 23.45 becomes 23.5, and so does a low threshold of 23.45,
                // so the inclusive test matches and the alarm style applies when that warning is
                // on.
                val otherTemperature = otherPortTemperature.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                val highTemp =
                    warningBeanByParam.displayHighTemp.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                val lowTemp =
                    warningBeanByParam.displayLowTemp.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
                otherPortText.text =
                    "$otherTemperature$tempUnit"
                if (warningBeanByParam.isHighTempOn && otherTemperature >= highTemp) {
                    UiConfigUtils.applyFontStyle(otherPortText, level4ContentAlarm)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else if (warningBeanByParam.isLowTempOn && otherTemperature <= lowTemp) {
                    UiConfigUtils.applyFontStyle(otherPortText, level4ContentAlarm)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgAlarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(otherPortText, level4Title)
                    UiConfigUtils.applyColorFilter(otherPortIcon, imgImportantIcon)
                }
            }
        }

    }


}
