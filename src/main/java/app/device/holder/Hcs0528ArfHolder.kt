/*
 * Renders a temperature sensor panel in a device list. For devices without a sub-gateway,
 * updateBattery decides whether to show offline or low-power text before it hands off to
 * updateWorkState; other devices use the parent's battery handling. updateWorkState reads warning
 * thresholds either from the main device's per-port sensor parameter or from the sub-device's
 * weather-sensor parameter. It then shows the temperature with the home's unit and switches the
 * text and icon to the warning style when a threshold is crossed. The readings 5000, 32767 and
 * -32768 are shown as "--", "HH" and "LL" instead of a number.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS0528ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.SubViewHolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

class Hcs0528ArfHolder(
    val holderBuilder: HCS0528ARFHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(holderBuilder, mContext, view) {
    val panelLayout: LinearLayout = view.findViewById(R.id.ll_panel)
    val valueText: TextView = view.findViewById(R.id.tv_value)
    val iconView: ImageView = view.findViewById(R.id.imageview_icon)

    override fun updateBattery(panel: DevicePanel) {
        val device = ViewHelpers.findMainDevice(panel, Business)
        if (Business.isNoSubGateWay(device?.modelCode)) {
            // An rssi of 0 sets the offline text and logo, but the low-power check below still
            // runs, so a low battery can swap the offline text for the low-power label.
            if (panel.rssi == 0) {
                UiConfigUtils.applyFontStyle(statusText, UiConfigHolder.getUiConfig().fontStyle.level_1_sub_information)
                statusText.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
                holderBuilder.updateLogo(false, panel, switchIcon)
            }

            val batteryType = SubViewHolderBuilder.getBatteryLevel(panel)
            // Battery level 3 shows the low-power label and returns without calling
            // updateWorkState.
            if (batteryType == 3) {
                statusText.visibility = View.GONE
                lowPowerText.visibility = View.VISIBLE
                UiConfigUtils.applyFontStyle(lowPowerText, UiConfigHolder.getUiConfig().fontStyle.level_1_content_alarm)
                lowPowerText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
                return
            }

            // Stops when the parent's offline flag is set or rssi is 0, so updateWorkState runs
            // only for a reachable device.
            if (offline || panel.rssi == 0) return

            updateWorkState(panel)
        } else {
            super.updateBattery(panel)
        }
    }

    override fun updateWorkState(panel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        iconView.setImageResource(R.mipmap.icon_product_9331_default)

        panelLayout.visibility = View.VISIBLE
        val device = ViewHelpers.findMainDevice(panel, Business)
        val subDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)

        val mainTitleStyle = UiConfigHolder.getUiConfig().fontStyle.main_title
        val mainTitleWarningStyle = UiConfigHolder.getUiConfig().fontStyle.main_title_warning
        val importantIconStyle = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val alarmIconStyle = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon

        // Devices without a sub-gateway keep warning settings per port on the main device;
        // otherwise they come from the sub-device found by the panel's mid. A missing device
        // passes an empty parameter string to getWarningBeanByParam.
        val sensorParam = if (Business.isNoSubGateWay(device?.modelCode)) {
            device?.getSensorDPWarningParam(panel.port) ?: ""
        } else {
            subDevice?.getWeatherSensorWarningParam() ?: ""
        }

        val warningBean = WarningBean.getWarningBeanByParam(sensorParam)
        // Only temperatureUnit 0 picks Celsius; any other value, or a null home, picks Fahrenheit.
        val tempUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        when (panel.displayTemperature) {
            5000.0f -> {
                valueText.text = "--$tempUnit"
                UiConfigUtils.applyFontStyle(valueText, mainTitleStyle)
                UiConfigUtils.applyColorFilter(iconView, importantIconStyle)
            }
            32767.0f -> {
                valueText.text = "HH"
                // HH takes the warning style whenever the high-temperature alarm is on, without
                // comparing against a threshold; LL does the same with the low alarm.
                if (warningBean.isHighTempOn) {
                    UiConfigUtils.applyFontStyle(valueText, mainTitleWarningStyle)
                    UiConfigUtils.applyColorFilter(iconView, alarmIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(valueText, mainTitleStyle)
                    UiConfigUtils.applyColorFilter(iconView, importantIconStyle)
                }
            }
            -32768.0f -> {
                valueText.text = "LL"
                if (warningBean.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(valueText, mainTitleWarningStyle)
                    UiConfigUtils.applyColorFilter(iconView, alarmIconStyle)
                } else {
                    UiConfigUtils.applyFontStyle(valueText, mainTitleStyle)
                    UiConfigUtils.applyColorFilter(iconView, importantIconStyle)
                }
            }
            else -> {
                // Each float is turned into its decimal string before rounding to one place
                // HALF_UP, so 23.45f rounds from 23.45 to 23.5.
                val currentTemp = BigDecimal(panel.displayTemperature.toString())
                    .setScale(1, RoundingMode.HALF_UP)
                    .toString()
                    .toFloat()

                val highTemp = BigDecimal(warningBean.displayHighTemp.toString())
                    .setScale(1, RoundingMode.HALF_UP)
                    .toString()
                    .toFloat()

                val lowTemp = BigDecimal(warningBean.displayLowTemp.toString())
                    .setScale(1, RoundingMode.HALF_UP)
                    .toString()
                    .toFloat()

                valueText.text = "$currentTemp$tempUnit"

                // Both sides are rounded first, so with a high limit of 30.0 a reading of 29.96
                // rounds to 30.0 and already warns. The high check is tested first and wins if
                // both alarms match.
                when {
                    warningBean.isHighTempOn && currentTemp >= highTemp -> {
                        UiConfigUtils.applyFontStyle(valueText, mainTitleWarningStyle)
                        UiConfigUtils.applyColorFilter(iconView, alarmIconStyle)
                    }
                    warningBean.isLowTempOn && currentTemp <= lowTemp -> {
                        UiConfigUtils.applyFontStyle(valueText, mainTitleWarningStyle)
                        UiConfigUtils.applyColorFilter(iconView, alarmIconStyle)
                    }
                    else -> {
                        UiConfigUtils.applyFontStyle(valueText, mainTitleStyle)
                        UiConfigUtils.applyColorFilter(iconView, importantIconStyle)
                    }
                }
            }
        }
    }
}
