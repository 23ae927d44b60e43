/*
 * Binds a temperature-and-humidity sensor row in the sub-device list, styling both readings
 * against the sub-device's warning thresholds. After SubDeviceHolder.bind, a bat value of 3 only
 * updates the freeze icon. Otherwise styles are chosen by online state, the temperature is sorted
 * into sentinel or numeric cases, and humidity is styled and clamped. It also drives the inherited
 * powerIcon and swaps onlineLayout with layoutHidden1. Display text is built by plain string
 * concatenation.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS701BHolderBuilder

import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigUtils

class Hcs701TempHumidityHolder(
    builder: HCS701BHolderBuilder,
    mContext: Context,
    view: View
) : SubDeviceHolder(builder, mContext, view) {

    val alarmLayout: LinearLayout = view.findViewById(R.id.ll_alarm_icon)
    val iconImage: ImageView = view.findViewById(R.id.iv_state)
    val valueText: TextView = view.findViewById(R.id.tv_value)
    val secondLayout: LinearLayout = view.findViewById(R.id.ll_second_alarm)
    val secondIcon: ImageView = view.findViewById(R.id.iv_second_alarm_icon)
    val humidityText: TextView = view.findViewById(R.id.tv_second_value)


    /**
     * Icons and visibility are reset on every call, but the bat 3 path returns early and leaves
     * text, styles and powerIcon from an earlier bind in place.
     */
    override fun bind(data: DevicePanel, isFromUser: Boolean) {
        super.bind(data, isFromUser)
        iconImage.setImageResource(R.drawable.icon_homepage_temperature)
        secondIcon.setImageResource(R.drawable.icon_homepage_humidity)
        alarmLayout.visibility = View.VISIBLE
        secondLayout.visibility = View.VISIBLE
        // Alarm styling only applies while the device is online and switched on
        val isActive = !offline && data!!.isTakeOn
        // With no sub-device, or no parameter 1 on it, warningParam stays the empty string handed
        // to WarningBean.getWarningBeanByParam.
        val subDevice: SubDevice? =
            GatewayHelper.findSubDevice(data!!, Business, data.panelId.mid)
        var warningParam = ""
        // Battery state 3: only the freeze indicator is refreshed
        if (data.bat == 3) {
            if (isActive) {
                if (subDevice != null) {
                    val subDeviceParam = subDevice.getSensorDPWarningParam(1)
                    if (subDeviceParam != null) {
                        warningParam = subDeviceParam
                    }
                }
                val subDeviceWarning: WarningBean = WarningBean.getWarningBeanByParam(warningParam)
                // The freeze icon comes from the raw displayTemperature. 32767 hides it and -32768
                // shows it. Other values show it when at or below displayFreezeTemp, so -3 against
                // a limit of 0 shows it. A reading of 5000 or a disabled freeze alarm hides it.
                if (subDeviceWarning.isFreezeOn && data.displayTemperature != 5000.0f) {
                    if (data.displayTemperature == 32767.0f) {
                        freezeIcon.visibility = View.GONE
                        return
                    } else if (data.displayTemperature == -32768.0f) {
                        freezeIcon.visibility = View.VISIBLE
                        return
                    } else if (data.displayTemperature <= subDeviceWarning.displayFreezeTemp) {
                        freezeIcon.visibility = View.VISIBLE
                        return
                    } else {
                        freezeIcon.visibility = View.GONE
                        return
                    }
                } else {
                    freezeIcon.visibility = View.GONE
                }
            }
            // An inactive panel with bat 3 changes nothing beyond the resets above.
            return
        }
        // Level 4 styles for an active row; the warning pair is swapped in only where a threshold
        // is crossed.
        var batType = app.util2.UiConfigHolder.uiConfig.fontStyle.level_4_title
        var batWarning = app.util2.UiConfigHolder.uiConfig.fontStyle.level_4_content_alarm
        var batTitleIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_important_icon
        var batTitleWarningIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_alarm_icon
        if (subDevice != null) {
            val subDeviceParam = subDevice.getSensorDPWarningParam(1)
            if (subDeviceParam != null) {
                warningParam = subDeviceParam
            }
        }
        val warningBean2 = WarningBean.getWarningBeanByParam(warningParam)
        // Inactive rows use one style for normal and warning, so alarms are not coloured, and the
        // power icon is hidden.
        if (!isActive) {
            batType = app.util2.UiConfigHolder.uiConfig.fontStyle.level_3_content
            batWarning = app.util2.UiConfigHolder.uiConfig.fontStyle.level_3_content
            batTitleIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
            batTitleWarningIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
            powerIcon.visibility = View.GONE
        } else if (data.bat == 2) {
            // Battery state 2: show the heartbeat icon
            val pandelBatIcon = powerIcon
            pandelBatIcon.visibility = View.VISIBLE
            UiConfigUtils.applyColorFilter(pandelBatIcon, app.util2.UiConfigHolder.uiConfig.imageStyle.img_important_icon)
            pandelBatIcon.setImageResource(R.drawable.icon_near_field_heartbeat)
        } else {
            // Any other bat value hides powerIcon, so a heartbeat icon set by an earlier bind does
            // not linger.
            powerIcon.visibility = View.GONE
        }
        val mHome = Business.mHome
        // Celsius only when a home exists with temperatureUnit 0; a null home gives the Fahrenheit
        // label.
        val forMatter =
            if (mHome != null && mHome.temperatureUnit == 0) LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            ) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )

        val pdAdapterMaindDevice = ViewHelpers.findMainDevice(data, Business)
        // An active row always shows layoutHidden1. An inactive row shows onlineLayout unless its
        // main device is found with modelCode 0.
        if ((pdAdapterMaindDevice != null && pdAdapterMaindDevice.modelCode == 0)
            || isActive
        ) {
            onlineLayout.visibility = View.GONE
            layoutHidden1.visibility = View.VISIBLE
        } else {
            onlineLayout.visibility = View.VISIBLE
            layoutHidden1.visibility = View.GONE
        }
        val displayTemperatureText = data.displayTemperature
        val valueText = valueText
        // Sentinels are shown as text: 5000 as -- followed by the unit label, 32767 as HH and
        // -32768 as LL. Only other values reach the threshold comparisons.
        if (displayTemperatureText == 5000.0f) {
            valueText.text = "--$forMatter"
            freezeIcon.visibility = View.GONE
            UiConfigUtils.applyFontStyle(valueText, batType)
            UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
        } else if (data.displayTemperature == 32767.0f) {
            valueText.text = "HH"
            freezeIcon.visibility = View.GONE
            if (warningBean2.isHighTempOn) {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
            } else {
                UiConfigUtils.applyFontStyle(valueText, batType)
                UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
            }
        } else if (data.displayTemperature == -32768.0f) {
            valueText.text = "LL"
            if (warningBean2.isLowTempOn) {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
            } else {
                UiConfigUtils.applyFontStyle(valueText, batType)
                UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
            }
            // At LL the freeze alarm flag alone shows the freeze icon and overrides the low-alarm
            // style.
            if (warningBean2.isFreezeOn) {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        } else {
            // The reading and thresholds pass through AppUtils.floatToString and back, so
            // comparisons use the same converted values as the text.
            val tv =
                AppUtils.floatToString(data.displayTemperature).toFloat()
            val hightText =
                AppUtils.floatToString(warningBean2.displayHighTemp)
                    .toFloat()
            val lowText = AppUtils.floatToString(warningBean2.displayLowTemp).toFloat()
            val freezeText =
                AppUtils.floatToString(warningBean2.displayFreezeTemp).toFloat()
            // The text is the Float's toString followed directly by the unit label, so 21.5
            // becomes 21.5 plus that label with no separator.
            valueText.text = tv.toString() + forMatter
            // High is checked before low. With high 30 and low 10, a reading of 35 warns and 20 is
            // normal. A reading of 10 warns, because the normal branch needs it strictly above
            // lowText.
            if (warningBean2.isHighTempOn && tv >= hightText) {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
            } else if (!warningBean2.isLowTempOn || tv > lowText) {
                UiConfigUtils.applyFontStyle(valueText, batType)
                UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
            } else {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
            }
            // This overrides the high/low styling. With a freeze limit of 0, a reading of -1 ends
            // in the warning style even when neither the high nor the low alarm is on.
            if (warningBean2.isFreezeOn && tv <= freezeText) {
                UiConfigUtils.applyFontStyle(valueText, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        }
        val humidityText = humidityText
        // A humidity of -1 shows --% in normal style. Other values warn at or above highHumidity
        // or at or below lowHumidity, each only when that alarm is enabled.
        if (data.humidity != -1) {
            if ((warningBean2.isHighHumidityOn && data.humidity >= warningBean2.highHumidity) || (warningBean2.isLowHumidityOn && data.humidity <= warningBean2.lowHumidity)) {
                UiConfigUtils.applyFontStyle(
                    humidityText,
                    batWarning
                )
                UiConfigUtils.applyColorFilter(secondIcon, batTitleWarningIcon)
            } else {
                UiConfigUtils.applyFontStyle(humidityText, batType)
                UiConfigUtils.applyColorFilter(secondIcon, batTitleIcon)
            }
            // Above 100 shows a literal 100%, so 104 reads 100% although the warning test used
            // 104. Other values are joined with % by ViewHelpers.concatInt.
            humidityText.text = if (data.humidity > 100) "100%" else ViewHelpers.concatInt(
                data.humidity,
                "%"
            )
        } else {
            UiConfigUtils.applyFontStyle(
                humidityText,
                batType
            )
            UiConfigUtils.applyColorFilter(
                secondIcon,
                batTitleIcon
            )
            humidityText.text = "--%"
        }
    }
}
