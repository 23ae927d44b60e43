/*
 * Fills a device card with the readings of a weather-station sub-device: temperature, humidity
 * and, where supported, air pressure, each styled as normal or alert. The station panel is found
 * in Business.deviceList by the card's mid. The sub-device record supplies the product code,
 * pressure support and a warning parameter, which WarningBean turns into alarm thresholds and
 * switches. updateBatteryState shows a low-power status when the station's bat is 3; otherwise, if
 * the card device is on, it redraws the readings through bindExtraContent. Units and decimal
 * places follow the home's settings, and fixed raw values are shown as dashes, HH or LL instead of
 * numbers.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.WeatherStationViewHolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Adds three reading rows to the card holder. Each row is a layout, an icon and a text, looked up
 * once from the inflated view.
 */
class WeatherStationViewHolder(
    viewHolderBuilder: WeatherStationViewHolderBuilder,
    mContext: Context,
    view: View
) : DeviceCardHolder(viewHolderBuilder, mContext, view) {

    val temperatureLayout: LinearLayout = view.findViewById(R.id.ll_temperature)
    val temperatureIcon: ImageView = view.findViewById(R.id.iv_temperature)
    val temperatureText: TextView = view.findViewById(R.id.tv_temperature)
    val humidityLayout: LinearLayout = view.findViewById(R.id.ll_humidity)
    val humidityIcon: ImageView = view.findViewById(R.id.iv_humidity)
    val humidityText: TextView = view.findViewById(R.id.tv_humidity)

    /**
     * The pressure row is the only one whose layout visibility changes per device, driven by
     * isSupportPressure.
     */
    val pressureLayout: LinearLayout = view.findViewById(R.id.ll_pressure)
    val pressureIcon: ImageView = view.findViewById(R.id.iv_pressure)
    val pressureText: TextView = view.findViewById(R.id.tv_pressure)

    override fun updateBatteryState(device: DevicePanel) {
        val weatherStationDevicePanel =
            Business.getSubDevicePanel(Business.deviceList, device.panelId.mid, 1, 1, 0)
        // Low battery takes precedence, so the readings are not redrawn by this call. A null
        // station panel falls through to the isTakeOn check.
        if (weatherStationDevicePanel?.bat == 3) {
            val fontStyle = UiConfigHolder.uiConfig.fontStyle
            val style = fontStyle.level_5_content_alarm
            UiConfigUtils.applyFontStyle(statusText, style)
            statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
        } else if (device.isTakeOn) {
            bindExtraContent(device)
        }
    }

    /**
     * Redraws all three rows on each call, reading the station panel and alarm settings afresh
     * rather than from stored state.
     */
    override fun bindExtraContent(device: DevicePanel) {
        val fontStyle = UiConfigHolder.uiConfig.fontStyle
        val normalStyle = fontStyle.level_4_title
        val alertStyle = fontStyle.level_4_content_alarm

        val imageStyle = UiConfigHolder.uiConfig.imageStyle
        val normalIconStyle = imageStyle.img_important_icon
        val alertIconStyle = imageStyle.img_alarm_icon

        // Hides the online indicator and shows the first row, so the readings take its place.
        onlineLayout.visibility = View.GONE
        firstRowLayout.visibility = View.VISIBLE
        temperatureLayout.visibility = View.VISIBLE
        humidityLayout.visibility = View.VISIBLE

        val weatherStationDevicePanel =
            Business.getSubDevicePanel(Business.deviceList, device.panelId.mid, 1, 1, 0)
        val weatherSation = Business.getSubDevice(device.panelId.mid, 1)
        // Temperature alert colouring is applied only for the sensorHws019WrfV2 product. Humidity
        // alerts do not check this flag.
        val isSupportAlert = weatherSation?.pcode == ProductModels.sensorHws019WrfV2.pCode
        val warningParam = weatherSation?.getWeatherSensorWarningParam() ?: ""
        val weatherStationAlarmConfig = WarningBean.getWarningBeanByParam(warningParam)

        // True for any product code other than sensorHws019WrfV2. For that product, it depends on
        // sensorAirPressureFunc being true.
        val isSupportPressure =
            weatherSation?.pcode != ProductModels.sensorHws019WrfV2.pCode || weatherSation?.sensorAirPressureFunc == true

        temperatureIcon.setImageResource(2131689867)
        humidityIcon.setImageResource(2131689862)
        pressureIcon.setImageResource(2131689859)

        // Every text and icon is first reset to the normal style. This keeps an alert style from
        // an earlier bind from carrying over to a reading that is back in range.
        UiConfigUtils.applyFontStyle(temperatureText, normalStyle)
        UiConfigUtils.applyColorFilter(temperatureIcon, normalIconStyle)

        UiConfigUtils.applyFontStyle(humidityText, normalStyle)
        UiConfigUtils.applyColorFilter(humidityIcon, normalIconStyle)

        UiConfigUtils.applyFontStyle(pressureText, normalStyle)
        UiConfigUtils.applyColorFilter(pressureIcon, normalIconStyle)

        // A temperatureUnit of 0 selects Celsius. Any other value, including a null home, selects
        // Fahrenheit.
        var degree = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        var pressure: String
        // Number of decimal places shown for the air pressure
        val pressureUnit: Int

        // Unit 1 shows inHg with 2 decimals, and unit 2 shows mmHg with none. Any other value or a
        // null home falls back to the Pa text, keeping only the part before the first slash, with
        // no decimals.
        when (Business.mHome?.airPressureUnit) {
            1 -> {
                pressure = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                pressureUnit = 2
            }

            2 -> {
                pressure = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                pressureUnit = 0
            }

            else -> {
                pressure = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
                pressureUnit = 0
            }
        }

        // When the station panel is missing or off, all three rows show dashes with their units
        // and keep the normal style. The pressure layout's visibility is left as it was.
        if (weatherStationDevicePanel != null && weatherStationDevicePanel.isTakeOn) {
            // A value of 5000 shows dashes with the unit, 32767 shows HH and -32768 shows LL. Only
            // HH and LL can switch to the alert style, each gated by its own high or low alarm
            // switch.
            if (weatherStationDevicePanel.displayTemperature == 5000f) {
                temperatureText.text = "--$degree"
            } else if (weatherStationDevicePanel.displayTemperature == 32767f) {
                temperatureText.text = "HH"
                if (weatherStationAlarmConfig.isHighTempOn && isSupportAlert) {
                    UiConfigUtils.applyFontStyle(temperatureText, alertStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, alertIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(temperatureText, normalStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, normalIconStyle)
                }
            } else if (weatherStationDevicePanel.displayTemperature == -32768f) {
                temperatureText.text = "LL"
                if (weatherStationAlarmConfig.isLowTempOn && isSupportAlert) {
                    UiConfigUtils.applyFontStyle(temperatureText, alertStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, alertIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(temperatureText, normalStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, normalIconStyle)
                }
            } else {
                // Rounds via the float's string form to one decimal, so 23.45 becomes 23.5 with
                // HALF_UP. The thresholds are rounded the same way, so the comparisons use the
                // displayed precision.
                val temperature =
                    BigDecimal(weatherStationDevicePanel.displayTemperature.toString()).setScale(
                        1, RoundingMode.HALF_UP
                    ).toString().toFloat()

                val highTemperature = BigDecimal(weatherStationAlarmConfig.displayHighTemp.toString())
                    .setScale(1, RoundingMode.HALF_UP).toString().toFloat()

                val lowTemperature = BigDecimal(weatherStationAlarmConfig.displayLowTemp.toString())
                    .setScale(1, RoundingMode.HALF_UP).toString().toFloat()

                temperatureText.text = "$temperature$degree"

                // Both comparisons are inclusive. For example, 30.0 against a high threshold of
                // 30.0 is shown as an alert.
                if (weatherStationAlarmConfig.isHighTempOn && isSupportAlert && temperature >= highTemperature) {
                    UiConfigUtils.applyFontStyle(temperatureText, alertStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, alertIconStyle)
                } else if (weatherStationAlarmConfig.isLowTempOn && isSupportAlert && temperature <= lowTemperature) {
                    UiConfigUtils.applyFontStyle(temperatureText, alertStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, alertIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(temperatureText, normalStyle)
                    UiConfigUtils.applyColorFilter(temperatureIcon, normalIconStyle)
                }
            }

            // A value of -1 shows --% in the normal style. Any other value is printed as an
            // integer percentage, and the alert check compares it inclusively against the
            // thresholds without isSupportAlert.
            if (weatherStationDevicePanel.humidity != -1) {
                if ((weatherStationAlarmConfig.isHighHumidityOn && weatherStationDevicePanel.humidity >= weatherStationAlarmConfig.highHumidity) ||
                    (weatherStationAlarmConfig.isLowHumidityOn && weatherStationDevicePanel.humidity <= weatherStationAlarmConfig.lowHumidity)
                ) {
                    UiConfigUtils.applyFontStyle(humidityText, alertStyle)
                    UiConfigUtils.applyColorFilter(humidityIcon, alertIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(humidityText, normalStyle)
                    UiConfigUtils.applyColorFilter(humidityIcon, normalIconStyle)
                }
                humidityText.text = "${weatherStationDevicePanel.humidity}%"
            } else {
                humidityText.text = "--%"
            }

            if (isSupportPressure) {
                pressureLayout.visibility = View.VISIBLE
                // A value of 0 shows dashes with the unit, 32767 shows HH and 32768 shows LL, none
                // with alert styling. Other values are rounded HALF_UP to pressureUnit decimals,
                // so 29.915 in inHg becomes 29.92, and the unit is appended with no space.
                if (weatherStationDevicePanel.displayAirPressure == 0f) {
                    pressureText.text = "--$pressure"
                } else if (weatherStationDevicePanel.displayAirPressure == 32767f) {
                    pressureText.text = "HH"
                } else if (weatherStationDevicePanel.displayAirPressure == 32768f) {
                    pressureText.text = "LL"
                } else {
                    pressureText.text = BigDecimal(weatherStationDevicePanel.displayAirPressure.toString())
                        .setScale(
                            pressureUnit, RoundingMode.HALF_UP
                        ).toString() + pressure
                }
            } else {
                pressureLayout.visibility = View.GONE
            }
        } else {
            temperatureText.text = "--$degree"
            humidityText.text = "--%"
            pressureText.text = "--$pressure"
        }
    }
}
