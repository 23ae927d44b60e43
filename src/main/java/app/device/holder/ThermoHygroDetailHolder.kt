/*
 * Renders a temperature and humidity sensor's readings in a secondary device row, switching each
 * reading between a normal style and an alarm style. bindExtraContent fetches the main device
 * through ViewHelpers and turns its warning parameter into a WarningBean. It resets both readings
 * to the normal font and icon tint, then checks the temperature's special values or rounded value,
 * and the humidity, against the enabled thresholds. updateBatteryState either shows a low-power
 * status or, for a device with isTakeOn set, redraws the readings through bindExtraContent.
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
import format.StringFormatter
import java.math.BigDecimal
import java.math.RoundingMode

class ThermoHygroDetailHolder(
    builder: HWS578WRFV6HolderBuilder, mContext: Context, view: View
) : SecondaryDeviceHolder(builder, mContext, view) {

    private val tempLayout: LinearLayout = view.findViewById(R.id.ll_temp)
    private val tempText: TextView = view.findViewById(R.id.tv_temp_text)
    private val tempIcon: ImageView = view.findViewById(R.id.iv_temp_icon)

    private val humidityLayout: LinearLayout = view.findViewById(R.id.ll_humidity)
    private val humidityText: TextView = view.findViewById(R.id.tv_humidity_text)
    private val humidityIcon: ImageView = view.findViewById(R.id.iv_humidity_icon)

    private val layout: LinearLayout = view.findViewById(R.id.ll_extra)
    private val extraText: TextView = view.findViewById(R.id.tv_extra_text)
    private val extraIcon: ImageView = view.findViewById(R.id.iv_extra_icon)

    private val dividerTop: View = view.findViewById(R.id.view_divider_top)
    private val dividerBottom: View = view.findViewById(R.id.view_divider_bottom)

    override fun updateBatteryState(panel: DevicePanel) {
        // A bat value of 3 is shown as low power in the alarm font. Otherwise the readings are
        // redrawn only when isTakeOn holds, and nothing changes for a device without it.
        if (panel.bat == 3) {
            // 低电量
            val level_1_content_alarm = UiConfigHolder.getUiConfig().fontStyle.level_1_content_alarm
            UiConfigUtils.applyFontStyle(statusText, level_1_content_alarm)
            statusText.setText(LocaleText.getText(StringKey.STATUS_LOW_POWER))
        } else if (panel.isTakeOn) {
            // 正常
            bindExtraContent(panel)
        }
    }

    override fun bindExtraContent(panel: DevicePanel) {
        val level_1_title = UiConfigHolder.getUiConfig().fontStyle.main_title
        val level_1_content_alarm = UiConfigHolder.getUiConfig().fontStyle.main_title_warning
        val importantIcon = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val alarmIcon = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
        tempIcon.setImageResource(R.mipmap.icon_temp2)
        humidityIcon.setImageResource(R.mipmap.icon_humidity2)

        tempLayout.visibility = View.VISIBLE
        humidityLayout.visibility = View.VISIBLE
        dividerTop.visibility = View.VISIBLE
        extraLayout.visibility = View.VISIBLE

        statusText.visibility = View.GONE

        val device = ViewHelpers.findMainDevice(panel, Business)
        val warning = WarningBean.getWarningBeanByParam(device?.getSensorDPWarningParam(1) ?: "")

        // The normal style is applied to every reading before the checks. An alarm style left on
        // these views by an earlier bind is therefore replaced unless the current data raises it
        // again.
        UiConfigUtils.applyFontStyle(tempText, level_1_title)
        UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
        UiConfigUtils.applyFontStyle(humidityText, level_1_title)
        UiConfigUtils.applyColorFilter(humidityIcon, importantIcon)
        UiConfigUtils.applyFontStyle(extraText, level_1_title)
        UiConfigUtils.applyColorFilter(extraIcon, importantIcon)

        // Any temperatureUnit other than 0, or no home at all, selects Fahrenheit.
        val tempUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        if (panel.isTakeOn) {
            // Three exact values get fixed text instead of a number: 5000 shows dashes with the
            // unit, 32767 shows HH and -32768 shows LL. The last two switch to the alarm style
            // only when the matching high or low warning is enabled.
            if( panel.displayTemperature == 5000f) {
                tempText.text = StringFormatter.formatValueWithUnit("--", tempUnit)
            } else if( panel.displayTemperature == 32767.0f){
                tempText.text = StringFormatter.formatValueWithUnit("HH", "")
                if (warning.isHighTempOn) {
                    UiConfigUtils.applyFontStyle(tempText, level_1_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(tempText, level_1_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }else if( panel.displayTemperature == -32768f){
                tempText.text = StringFormatter.formatValueWithUnit("LL", "")
                if (warning.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(tempText, level_1_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(tempText, level_1_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }else{
                // Rounding goes through the float's decimal string, so BigDecimal sees the printed
                // digits rather than the binary expansion; for example, 23.45f becomes 23.5 with
                // HALF_UP. Both thresholds are rounded the same way, so the comparison uses one
                // decimal on each side.
                val tempFloat =
                    BigDecimal(panel.displayTemperature.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                val warningTempFloat =
                    BigDecimal(warning.displayHighTemp.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                val warningLowTempFloat =
                    BigDecimal(warning.displayLowTemp.toString()).setScale(1, RoundingMode.HALF_UP).toString().toFloat()
                tempText.text = StringFormatter.formatValueWithUnit("${tempFloat}", tempUnit)
                // The high check runs first. With the high limit enabled at 30.0, a reading of
                // 30.0 triggers the alarm style because the comparison is inclusive; the low
                // comparison is inclusive too.
                if (warning.isHighTempOn && tempFloat >= warningTempFloat) {
                    UiConfigUtils.applyFontStyle(tempText, level_1_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                } else if (warning.isLowTempOn && tempFloat <= warningLowTempFloat) {
                    UiConfigUtils.applyFontStyle(tempText, level_1_content_alarm)
                    UiConfigUtils.applyColorFilter(tempIcon, alarmIcon)
                } else {
                    UiConfigUtils.applyFontStyle(tempText, level_1_title)
                    UiConfigUtils.applyColorFilter(tempIcon, importantIcon)
                }
            }
            // Humidity -1 shows dashes and keeps the normal style set above. Any other value is
            // compared against the enabled high and low limits, inclusive at both ends.
            if (panel.humidity != -1) {
                if ( (warning.isHighHumidityOn &&panel.humidity >= warning.highHumidity) ||
                    (warning.isLowHumidityOn &&panel.humidity <= warning.lowHumidity)) {
                    UiConfigUtils.applyFontStyle(humidityText, level_1_content_alarm)
                    UiConfigUtils.applyColorFilter(humidityIcon, alarmIcon)
                }else{
                    UiConfigUtils.applyFontStyle(humidityText, level_1_title)
                    UiConfigUtils.applyColorFilter(humidityIcon, importantIcon)
                }
                humidityText.text = StringFormatter.formatValueWithUnit("${panel.humidity}", "%")
            } else {
                humidityText.text = StringFormatter.formatValueWithUnit("--", "%")
            }
        } else {
            // Without isTakeOn, both readings show dashes and stay in the normal style.
            tempText.text = StringFormatter.formatValueWithUnit("--", tempUnit)
            humidityText.text = StringFormatter.formatValueWithUnit("--", "%")
        }

    }

}
