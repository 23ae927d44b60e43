/*
 * Shows a temperature and humidity sensor's readings on a device card, in smaller level-4 styles
 * than the detail row. bindExtraContent hides the online row, shows the first row with both
 * readings and resets them to the normal style. It then switches each reading to the alarm font
 * and icon tint when the WarningBean built from the main device's warning parameter calls for it.
 * updateBatteryState shows a low-power status in the level-5 alarm font, or redraws the readings
 * for a device with isTakeOn set.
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
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWS578WRFV6HolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

class ThermoHygroHolder(
    builder: HWS578WRFV6HolderBuilder, mContext: Context, view: View
) : DeviceCardHolder(builder, mContext, view) {

    private val tempLayout: LinearLayout = view.findViewById(R.id.ll_temp)
    private val tempIcon: ImageView = view.findViewById(R.id.iv_temp_icon)
    private val tempText: TextView = view.findViewById(R.id.tv_temp_text)
    private val humidityLayout: LinearLayout = view.findViewById(R.id.ll_humidity)
    private val humidityIcon: ImageView = view.findViewById(R.id.iv_humidity_icon)
    private val humidityText: TextView = view.findViewById(R.id.tv_humidity_text)

    override fun updateBatteryState(panel: DevicePanel) {
        // Low power takes precedence: with bat equal to 3 the readings are not redrawn here, and
        // without isTakeOn nothing is updated.
        if (panel.bat == 3) {
            // 低电量
            val level_5_content_alarm = UiConfigHolder.getUiConfig().fontStyle.level_5_content_alarm
            UiConfigUtils.applyFontStyle(statusText, level_5_content_alarm)
            statusText.setText(LocaleText.getText(StringKey.STATUS_LOW_POWER))
        } else if (panel.isTakeOn) {
            // 正常
            bindExtraContent(panel)
        }
    }

    override fun bindExtraContent(panel: DevicePanel) {
        val level_4_title = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        val level_4_content_alarm = UiConfigHolder.getUiConfig().fontStyle.level_4_content_alarm
        val importantIcon = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val alarmIcon = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
        // Visibility is set on every bind, so the card shows the readings layout whatever an
        // earlier bind left behind.
        onlineLayout.visibility = View.GONE
        firstRowLayout.visibility = View.VISIBLE
        tempLayout.visibility = View.VISIBLE
        humidityLayout.visibility = View.VISIBLE

        val device = ViewHelpers.findMainDevice(panel, Business)
        val warning = WarningBean.getWarningBeanByParam(device?.getSensorDPWarningParam(1) ?: "")
        tempIcon.setImageResource(R.mipmap.icon_temp2)
        humidityIcon.setImageResource(R.mipmap.icon_humidity2)

        // Normal styles are set before the checks below, so a reading keeps the alarm style only
        // when the current values raise it.
        UiConfigUtils.applyFontStyle(tempText, level_4_title)
        UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
        UiConfigUtils.applyFontStyle(humidityText, level_4_title)
        UiConfigUtils.applyColorFilter(humidityIcon, importantIcon)
        // Only temperatureUnit 0 gives Celsius; any other value, or a missing home, gives
        // Fahrenheit.
        val tempUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }
        if (panel.isTakeOn) {
            // Texts are joined directly here. 5000 gives dashes followed by the unit, while 32767
            // and -32768 give HH and LL with no unit. These two are alarm-styled only when the
            // matching high or low warning is enabled.
            if( panel.displayTemperature == 5000f) {
                tempText.text = "--${tempUnit}"
            } else if( panel.displayTemperature == 32767.0f){
                tempText.text = "HH"
                if (warning.isHighTempOn) {
                    UiConfigUtils.applyFontStyle(tempText, level_4_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(tempText, level_4_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }else if( panel.displayTemperature == -32768f){
                tempText.text = "LL"
                if (warning.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(tempText, level_4_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(tempText, level_4_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }else{
                // The reading and both thresholds are rounded to one decimal through their decimal
                // strings. For example, a reading of 18.25 and a low limit of 18.3 both compare as
                // 18.3, so with the low warning enabled the inclusive check shows the alarm style,
                // unless the high check matched first.
                val tempFloat = BigDecimal(panel.displayTemperature.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                val warningTempFloat = BigDecimal(warning.displayHighTemp.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                val warningLowTempFloat = BigDecimal(warning.displayLowTemp.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                tempText.text = "${tempFloat}${tempUnit}"
                if (warning.isHighTempOn && tempFloat >= warningTempFloat) {
                    UiConfigUtils.applyFontStyle(tempText, level_4_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                }else if (warning.isLowTempOn && tempFloat <= warningLowTempFloat) {
                    UiConfigUtils.applyFontStyle(tempText, level_4_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(tempText, level_4_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }

            // A humidity of -1 shows "--%" in the normal style. Otherwise the value is printed
            // with a percent sign, for example 65 as 65%, and gets the alarm style when it reaches
            // an enabled high or low limit.
            if (panel.humidity != -1) {
                if ( (warning.isHighHumidityOn &&panel.humidity >= warning.highHumidity) ||
                    (warning.isLowHumidityOn &&panel.humidity <= warning.lowHumidity)) {
                    UiConfigUtils.applyFontStyle(humidityText, level_4_content_alarm)
                    UiConfigUtils.applyColorFilter(humidityIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(humidityText, level_4_title)
                    UiConfigUtils.applyColorFilter(humidityIcon, importantIcon)
                }
                humidityText.text = "${panel.humidity}%"
            } else {
                humidityText.text = "--%"
            }
        } else {
            // Without isTakeOn, both texts show dashes with their units and keep the normal style.
            tempText.text = "--${tempUnit}"
            humidityText.text = "--%"
        }
    }
}
