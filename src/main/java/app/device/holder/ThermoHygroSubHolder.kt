/*
 * Draws the data area of a thermo-hygrometer entry in a device panel. updateBattery handles
 * devices under a no-sub-gateway main device: it picks offline text, the low-power label or the
 * readings, and hands every other gateway to DevicePanelHolder. updateWorkState hides both status
 * texts, shows the reading containers and divider, then formats and colors temperature and
 * humidity against the warning thresholds. Its two large branches run identical formatting and
 * differ only in where the warning parameter comes from: the main device's sensor parameter or the
 * sub-device's weather sensor parameter. A triggered freeze alarm also makes roomLayout visible.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import format.StringFormatter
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
 * Binds its views at construction and keeps holderBuilder so updateBattery can refresh the logo on
 * switchIcon.
 */
class ThermoHygroSubHolder(
    private val holderBuilder: HCS014ARFHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(holderBuilder, mContext, view) {

    /**
     * These views carry a _data suffix in the layout; updateWorkState makes both containers and
     * the divider visible and sets the full-size icons on every call.
     */
    private val tempContainer: LinearLayout = view.findViewById(R.id.temp_layout_data)
    private val tempText: TextView = view.findViewById(R.id.temp_data)
    private val tempIcon: ImageView = view.findViewById(R.id.tempIcon_data)
    private val humidityContainer: LinearLayout = view.findViewById(R.id.humidity_layout_data)
    private val humidityText: TextView = view.findViewById(R.id.humidity_data)
    private val humidityIcon: ImageView = view.findViewById(R.id.humidityIcon_data)
    private val divider: View = view.findViewById(R.id.divider1)

    /**
     * The checks run in order. An rssi of 0 first writes the offline text and logo, then a battery
     * level of 3 hides statusText and shows lowPowerText in its place. With any other level,
     * offline or rssi 0 take the empty branch and leave the offline text as it is; otherwise the
     * readings are drawn.
     */
    override fun updateBattery(panel: DevicePanel) {
        val mainDevice = ViewHelpers.findMainDevice(panel, Business)
        if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
            if (panel.rssi == 0) {
                // The outer apply only scopes the block; the offline text goes to statusText and
                // the logo on switchIcon is refreshed with false.
                switchIcon.apply {
                    statusText.apply {
                        TextStyleUtils.applyFontStyle(
                            this,
                            ThemeConfigProvider.getUiConfig().fontStyle.level_1_sub_information
                        )
                        text = LocaleText.getText(StringKey.STATUS_OFFLINE)
                    }
                    holderBuilder.updateLogo(false, panel, switchIcon)
                }
            }

            // Hiding statusText here keeps the offline text from showing next to the low-power
            // label.
            if (SubViewHolderBuilder.getBatteryLevel(panel) == 3) {
                statusText.visibility = View.GONE
                lowPowerText.apply {
                    visibility = View.VISIBLE
                    TextStyleUtils.applyFontStyle(
                        this,
                        ThemeConfigProvider.getUiConfig().fontStyle.level_1_content_alarm
                    )
                    text =
                        LocaleText.getText(StringKey.STATUS_LOW_POWER)
                }
            } else if (offline || panel.rssi == 0) {
            } else {
                updateWorkState(panel)
            }
        } else {
            super.updateBattery(panel)
        }
    }

    /**
     * Hides lowPowerText and statusText before drawing, so an earlier low-power or offline label
     * does not stay next to the readings; timerLayout is made visible along with them.
     */
    override fun updateWorkState(panel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        tempIcon.setImageResource(R.drawable.temp)
        humidityIcon.setImageResource(R.drawable.humidity)
        tempContainer.visibility = View.VISIBLE
        humidityContainer.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE

        val mainDevice = ViewHelpers.findMainDevice(panel, Business)
        val subDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        // Normal readings get the main_title style with the important-icon tint; readings past a
        // threshold get main_title_warning with the alarm-icon tint.
        val level1Content = ThemeConfigProvider.getUiConfig().fontStyle.main_title
        val level1Warning = ThemeConfigProvider.getUiConfig().fontStyle.main_title_warning
        val alertIcon = ThemeConfigProvider.getUiConfig().imageStyle.img_important_icon
        val alarmIcon = ThemeConfigProvider.getUiConfig().imageStyle.img_alarm_icon
        // Only the parameter source differs from the else branch below; any change to the special
        // values, thresholds or humidity rules has to be made in both branches.
        if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
            val param = mainDevice?.getSensorDPWarningParam(panel.port) ?: ""
            val warningBean = WarningBean.getWarningBeanByParam(param)
            // A temperatureUnit of 0 selects Celsius; any other value, or a null home, selects
            // Fahrenheit.
            val unit = if (Business.mHome?.temperatureUnit == 0) {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
            } else {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
            }

            // Special readings: 5000 shows no value, 32767 shows "HH", -32768 shows "LL"
            when {
                // 5000 shows "--" followed by the unit text and always uses the content style and
                // alert icon, whatever the alarm settings.
                panel.displayTemperature == 5000.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("--", unit)
                        TextStyleUtils.applyFontStyle(this, level1Content)
                    }
                    TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                }
                // HH and LL are joined with an empty string, so no unit is shown; the warning
                // style depends only on whether the high alarm is enabled.
                panel.displayTemperature == 32767.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("HH", "")
                        if (warningBean.isHighTempOn) {
                            TextStyleUtils.applyFontStyle(this, level1Warning)
                            TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                        } else {
                            TextStyleUtils.applyFontStyle(this, level1Content)
                            TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                        }
                    }
                }
                // The low alarm picks the style first; an enabled freeze alarm then forces the
                // warning style and shows roomLayout, even when the low alarm is off.
                panel.displayTemperature == -32768.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("LL", "")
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
                            roomLayout.visibility = View.VISIBLE
                        }
                    }
                }
                else -> {
                    // The reading and thresholds pass through the same AppUtils.formatValue
                    // conversion before comparison. Example: 31.0 with the high alarm on at 30.0
                    // gives the warning style; 25.0 with limits 30.0 and 10.0 keeps the content
                    // style.
                    val temperature = AppUtils.formatValue(panel.displayTemperature).toFloat()
                    val tempHigh = AppUtils.formatValue(warningBean.displayHighTemp).toFloat()
                    val tempLow = AppUtils.formatValue(warningBean.displayLowTemp).toFloat()
                    val tempFreeze = AppUtils.formatValue(warningBean.displayFreezeTemp).toFloat()
                    tempText.apply {
                        text = StringFormatter.join(temperature.toString(), unit)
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
                        // Runs after the high/low choice, so it can override a content style.
                        // Example: 1.0 with freeze on at 2.0 gives the warning style and shows
                        // roomLayout.
                        if (warningBean.isFreezeOn && temperature <= tempFreeze) {
                            TextStyleUtils.applyFontStyle(this, level1Warning)
                            TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                            roomLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // A humidity of -1 means no reading
            humidityText.apply {
                // Style and text are set together here. Because && binds tighter than ||, the test
                // is (high on and humidity >= high) or (low on and humidity <= low); for example,
                // 85 with the high alarm on at 80 warns.
                if (panel.humidity != -1) {
                    if (warningBean.isHighHumidityOn && panel.humidity >= warningBean.highHumidity ||
                        warningBean.isLowHumidityOn && panel.humidity <= warningBean.lowHumidity
                    ) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(humidityIcon, alarmIcon)
                    } else {
                        TextStyleUtils.applyFontStyle(this, level1Content)
                        TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
                    }
                    // Readings above 100 clamp, so 105 shows "100%"; values up to 100 show as they
                    // are.
                    text = if (panel.humidity > 100) {
                        StringFormatter.join(100.toString(), "%")
                    } else {
                        StringFormatter.join(
                            panel.humidity.toString(),
                            "%"
                        )
                    }
                } else {
                    // With no reading, the value always uses the content style and shows "--%",
                    // whatever the alarm settings.
                    TextStyleUtils.applyFontStyle(this, level1Content)
                    TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
                    text = StringFormatter.join(
                        "--",
                        "%"
                    )
                }
            }
        } else {
            // The warning parameter comes from the sub-device matched by the panel's mid and port;
            // a missing sub-device passes an empty string.
            val param = subDevice?.getWeatherSensorWarningParam(panel.port) ?: ""
            val warningBean = WarningBean.getWarningBeanByParam(param)
            val unit = if (Business.mHome?.temperatureUnit == 0) {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
            } else {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
            }

            when {
                // Same four-way split as the main-device branch: 5000 shows "--" with the unit,
                // 32767 shows HH, -32768 shows LL, and any other reading is compared with the
                // thresholds.
                panel.displayTemperature == 5000.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("--", unit)
                        TextStyleUtils.applyFontStyle(this, level1Content)
                    }
                    TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                }
                panel.displayTemperature == 32767.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("HH", "")
                        if (warningBean.isHighTempOn) {
                            TextStyleUtils.applyFontStyle(this, level1Warning)
                            TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                        } else {
                            TextStyleUtils.applyFontStyle(this, level1Content)
                            TextStyleUtils.applyColorFilter(tempIcon, alertIcon)
                        }
                    }
                }
                // As above, an enabled freeze alarm forces the warning style and shows roomLayout
                // after the low-alarm check has run.
                panel.displayTemperature == -32768.0f -> {
                    tempText.apply {
                        text = StringFormatter.join("LL", "")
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
                            roomLayout.visibility = View.VISIBLE
                        }
                    }
                }
                else -> {
                    // Example: with the low alarm on at 10.0, a reading of 9.5 matches the second
                    // condition and warns, unless the first condition already matched.
                    val temperature = AppUtils.formatValue(panel.displayTemperature).toFloat()
                    val tempHigh = AppUtils.formatValue(warningBean.displayHighTemp).toFloat()
                    val tempLow = AppUtils.formatValue(warningBean.displayLowTemp).toFloat()
                    val tempFreeze = AppUtils.formatValue(warningBean.displayFreezeTemp).toFloat()
                    tempText.apply {
                        text = StringFormatter.join(temperature.toString(), unit)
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
                        // The freeze check comes last, so a reading at or below the freeze limit
                        // always warns and shows roomLayout when that alarm is on.
                        if (warningBean.isFreezeOn && temperature <= tempFreeze) {
                            TextStyleUtils.applyFontStyle(this, level1Warning)
                            TextStyleUtils.applyColorFilter(tempIcon, alarmIcon)
                            roomLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }

            humidityText.apply {
                // Same humidity rules as the main-device branch: the warning comes from either
                // enabled limit, values above 100 clamp to 100, and -1 shows "--%".
                if (panel.humidity != -1) {
                    if (warningBean.isHighHumidityOn && panel.humidity >= warningBean.highHumidity ||
                        warningBean.isLowHumidityOn && panel.humidity <= warningBean.lowHumidity
                    ) {
                        TextStyleUtils.applyFontStyle(this, level1Warning)
                        TextStyleUtils.applyColorFilter(humidityIcon, alarmIcon)
                    } else {
                        TextStyleUtils.applyFontStyle(this, level1Content)
                        TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
                    }
                    text = if (panel.humidity > 100) {
                        StringFormatter.join(100.toString(), "%")
                    } else {
                        StringFormatter.join(
                            panel.humidity.toString(),
                            "%"
                        )
                    }
                } else {
                    TextStyleUtils.applyFontStyle(this, level1Content)
                    TextStyleUtils.applyColorFilter(humidityIcon, alertIcon)
                    text = StringFormatter.join(
                        "--",
                        "%"
                    )
                }
            }
        }
    }

}
