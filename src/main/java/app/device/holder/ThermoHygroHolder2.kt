/*
 * Renders a thermo-hygrometer sub-device row. The row shows either a status line or temperature
 * and humidity readings that are styled against alarm thresholds. refreshLowPower handles main
 * devices of the no-sub-gateway kind: it chooses between offline text, low-power text and the
 * readings, and hands every other gateway to the parent class. refreshStatusDetail takes its
 * warning settings from the main device or from the sub-device, depending on that same gateway
 * check, then formats and colors both readings. Both methods look up the main device from the
 * panel on each call instead of keeping it.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS014ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.SubViewHolderBuilder

/**
 * Binds its views once at construction and keeps the builder so refreshLowPower can redraw the
 * logo on powerIcon.
 */
class ThermoHygroHolder2(
    private val holderBuilder: HCS014ARFHolderBuilder,
    mContext: Context,
    view: View
) : SubDeviceHolder(holderBuilder, mContext, view) {
    /**
     * The six reading views come from the row layout; refreshStatusDetail shows both containers
     * and sets the small icon variants each time it runs.
     */
    private val tempContainer: LinearLayout = view.findViewById(R.id.temp_layout)
    private val tempIcon: ImageView = view.findViewById(R.id.tempIcon)
    private val tempText: TextView = view.findViewById(R.id.temp)
    private val humidityContainer: LinearLayout = view.findViewById(R.id.humidity_layout)
    private val humidityIcon: ImageView = view.findViewById(R.id.humidityIcon)
    private val humidityText: TextView = view.findViewById(R.id.humidity)

    /**
     * The checks run in order. An rssi of 0 first writes the offline text and logo, then a battery
     * level of 3 overwrites that text with the low-power warning. With any other level, offline or
     * rssi 0 take the empty branch and keep whatever status is already shown; only an online,
     * non-zero rssi device gets its readings drawn.
     */
    override fun refreshLowPower(panel: DevicePanel) {
        val mainDevice = ViewHelpers.findMainDevice(panel, Business)
        if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
            if (panel.rssi == 0) {
                statusText.apply {
                    ViewUtils.applyLevel3ContentFont(this)
                    text = LocaleText.getText(StringKey.STATUS_OFFLINE)
                }
                holderBuilder.updateLogo(false, panel, powerIcon)
            }
            if (SubViewHolderBuilder.getBatteryLevel(panel) == 3) {
                statusText.apply {
                    TextStyleUtils.applyFontStyle(
                        this,
                        ThemeConfigProvider.getUiConfig().fontStyle.level_5_content_alarm
                    )
                    text =
                        LocaleText.getText(StringKey.STATUS_LOW_POWER)
                }
            } else if (offline || panel.rssi == 0) {
            } else {
                refreshStatusDetail(panel)
            }
        } else {
            super.refreshLowPower(panel)
        }
    }

    /**
     * Hides onlineLayout and shows the reading containers on every call, so the readings take the
     * place of the online status area.
     */
    override fun refreshStatusDetail(panel: DevicePanel) {
        tempIcon.setImageResource(R.drawable.temp_small)
        humidityIcon.setImageResource(R.drawable.humidity_small)
        tempContainer.visibility = View.VISIBLE
        humidityContainer.visibility = View.VISIBLE
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE

        val mainDevice = ViewHelpers.findMainDevice(panel, Business)
        val subDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        val level1Content =
            ThemeConfigProvider.getUiConfig().fontStyle.level_4_title
        val level1Warning =
            ThemeConfigProvider.getUiConfig().fontStyle.level_4_content_alarm
        val alertIcon = ThemeConfigProvider.getUiConfig().imageStyle.img_important_icon
        val alarmIcon = ThemeConfigProvider.getUiConfig().imageStyle.img_alarm_icon
        // Thresholds come from the main device's sensor parameter for this port when the gateway
        // is of the no-sub-gateway kind, otherwise from the sub-device matched by the panel's mid;
        // a missing device passes an empty parameter string instead.
        val warningBean =
            if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
                WarningBean.getWarningBeanByParam(
                    mainDevice?.getSensorDPWarningParam(panel.port) ?: ""
                )
            } else {
                WarningBean.getWarningBeanByParam(
                    subDevice?.getWeatherSensorWarningParam(panel.port) ?: ""
                )
            }
        // A temperatureUnit of 0 selects Celsius; any other value, or a null home (the comparison
        // is then false), selects Fahrenheit.
        val unit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        // Special readings: 5000 shows no value, 32767 shows "HH", -32768 shows "LL"
        when {
            panel.displayTemperature == 5000.0f -> {
                tempText.apply {
                    text = "--$unit"
                    TextStyleUtils.applyFontStyle(this, level1Content)
                }
                TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
            }
            // For HH the warning style depends only on the high alarm being enabled, since there
            // is no number to compare with the threshold.
            panel.displayTemperature == 32767.0f -> {
                tempText.apply {
                    text = "HH"
                    if (warningBean.isHighTempOn) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    } else {
                        TextStyleUtils.applyFontStyle(this, level1Content)
                        TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                    }
                }
            }
            // The low alarm picks the style first; an enabled freeze alarm then forces the warning
            // style even when the low alarm is off.
            panel.displayTemperature == -32768.0f -> {
                tempText.apply {
                    text = "LL"
                    if (warningBean.isLowTempOn) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    } else {
                        TextStyleUtils.applyFontStyle(this, level1Content)
                        TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                    }
                    if (warningBean.isFreezeOn) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    }
                }
            }
            else -> {
                // The reading and all three thresholds pass through the same AppUtils.formatValue
                // conversion, so each comparison uses the same form. Example: 31.0 with the high
                // alarm on at 30.0 gives the warning style; 25.0 with limits 30.0 and 10.0 gives
                // the content style.
                val temperature = AppUtils.formatValue(panel.displayTemperature).toFloat()
                val tempHigh = AppUtils.formatValue(warningBean.displayHighTemp).toFloat()
                val tempLow = AppUtils.formatValue(warningBean.displayLowTemp).toFloat()
                val tempFreeze = AppUtils.formatValue(warningBean.displayFreezeTemp).toFloat()
                tempText.apply {
                    text = temperature.toString() + unit
                    if (warningBean.isHighTempOn && temperature >= tempHigh) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    } else if (warningBean.isLowTempOn && temperature <= tempLow) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    } else {
                        TextStyleUtils.applyFontStyle(this, level1Content)
                        TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                    }
                    // This runs after the high/low choice, so it can turn a content style into a
                    // warning. Example: a reading of 1.0 with freeze on at 2.0 ends in the warning
                    // style.
                    if (warningBean.isFreezeOn && temperature <= tempFreeze) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                    }
                }
            }
        }

        // A humidity of -1 means no reading
        if (panel.humidity == -1) {
            humidityText.apply {
                TextStyleUtils.applyFontStyle(this, level1Content)
                TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
            }
        } else {
            humidityText.apply {
                // Because && binds tighter than ||, this reads as (high on and humidity >= high)
                // or (low on and humidity <= low). Example: 85 with the high alarm on at 80 is a
                // warning.
                if (warningBean.isHighHumidityOn && panel.humidity >= warningBean.highHumidity || warningBean.isLowHumidityOn && panel.humidity <= warningBean.lowHumidity) {
                    TextStyleUtils.applyFontStyle(this, level1Warning)
                    TextStyleUtils.applyColorFilter(humidityIcon, alarmIcon)
                } else {
                    TextStyleUtils.applyFontStyle(this, level1Content)
                    TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
                }
            }
        }

        when {
            // The text is set in a separate pass after styling: -1 shows "--%", values above 100
            // clamp, so 105 shows "100%", and anything else is joined with "%".
            panel.humidity == -1 -> {
                humidityText.apply {
                    text = "--%"
                }
            }
            panel.humidity > 100 -> {
                humidityText.apply {
                    text = "100%"
                }
            }
            else -> {
                humidityText.apply {
                    text = ViewHelpers.concatInt(panel.humidity, "%")
                }
            }
        }
    }

}
