/*
 * Fills a sub-device card with three readings: CO2, temperature and humidity. It hides the online
 * layout and shows the hidden detail layout. refreshStatusDetail first resets all three texts and
 * icons to the normal style, then gives CO2 the alarm style when its concentration reaches the
 * warning value, so each refresh clears an alarm style left from before. The value -1 for CO2 and
 * humidity, and 5000, 32767 and -32768 for temperature, are shown as placeholders instead of
 * numbers.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS0530THOHolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

class Hcs0530ThoHolder(
    builder: HCS0530THOHolderBuilder,
    mContext: Context,
    view: View
) : SubDeviceHolder(builder, mContext, view) {
    val co2Layout: LinearLayout = view.findViewById(R.id.ll_co2)
    val co2Icon: ImageView = view.findViewById(R.id.imageview_co2_none)
    val co2Text: TextView = view.findViewById(R.id.textview_co2_none)
    val tempLayout: LinearLayout = view.findViewById(R.id.ll_temperature)
    val tempIcon: ImageView = view.findViewById(R.id.imageview_temperature)
    val tempText: TextView = view.findViewById(R.id.textview_temperature)
    val humidityLayout: LinearLayout = view.findViewById(R.id.ll_humidity)
    val humidityIcon: ImageView = view.findViewById(R.id.imageview_humidity)
    val humidityText: TextView = view.findViewById(R.id.textview_humidity)

    override fun refreshStatusDetail(panel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE

        // 显示CO2传感器布局
        co2Layout.visibility = View.VISIBLE
        co2Icon.setImageResource(R.mipmap.icon_product_co2)

        // 显示温度布局
        tempLayout.visibility = View.VISIBLE
        tempIcon.setImageResource(R.mipmap.icon_room_template_eight_temperature)

        // 显示湿度布局
        humidityLayout.visibility = View.VISIBLE
        humidityIcon.setImageResource(R.mipmap.icon_room_template_eight_humidity)

        // 应用温度样式
        var temperatureStyle = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        UiConfigUtils.applyFontStyle(tempText, temperatureStyle)
        var temperatureIconStyle = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        UiConfigUtils.applyColorFilter(tempIcon, temperatureIconStyle)

        // 应用湿度样式
        var humidityStyle = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        UiConfigUtils.applyFontStyle(humidityText, humidityStyle)
        val humidityIconStyle = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        UiConfigUtils.applyColorFilter(humidityIcon, humidityIconStyle)

        // 应用CO2样式
        var co2Style = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        UiConfigUtils.applyFontStyle(co2Text, co2Style)
        val co2IconStyle = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        UiConfigUtils.applyColorFilter(co2Icon, co2IconStyle)

        // 设置CO2浓度值
        if (panel.co2Concentration != -1) {
            if (panel.co2WarningValue != -1 && panel.co2Concentration >= panel.co2WarningValue) {
                // 超过警告阈值时应用警告样式
                co2Style = UiConfigHolder.getUiConfig().fontStyle.level_4_content_alarm
                UiConfigUtils.applyFontStyle(co2Text, co2Style)

                val co2IconStyle = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
                UiConfigUtils.applyColorFilter(co2Icon, co2IconStyle)
            }
            co2Text.text =  "${panel.co2Concentration}PPM"
        } else {
            co2Text.text = "--PPM"
        }

        // 设置温度单位
        val tempUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        // 处理温度显示
        when (panel.displayTemperature) {
            5000.0f -> {
                tempText.text = "--$tempUnit"
            }
            32767.0f -> {
                tempText.text = "HH"
            }
            -32768.0f -> {
                tempText.text = "LL"
            }
            else -> {
                // The float's string is rounded to one place HALF_UP and kept as text, so 21.0f
                // shows as 21.0 and 21.25f as 21.3.
                val tempValue = BigDecimal(panel.displayTemperature.toString())
                    .setScale(1, RoundingMode.HALF_UP)
                    .toString()
                tempText.text = "$tempValue$tempUnit"
            }
        }

        // 设置湿度显示
        humidityText.text = if (panel.humidity != -1) {
            // Readings above 100 are capped at 100%, -1 shows --%, and other negative values are
            // printed as they are.
            if (panel.humidity > 100) {
                "100%"
            } else {
                "${panel.humidity}%"
            }
        } else {
            "--%"
        }
    }
}
