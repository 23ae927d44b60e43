/*
 * Renders a compact panel for an HCS021-family sensor with humidity, temperature and illuminance
 * rows, each an icon plus a value. bind runs first and sets the icons, the illuminance style and
 * which rows and dividers show for the product. updateWorkState then fills in the values and picks
 * a normal or an alarm style for each row. Alarm decisions come from a WarningBean parsed from the
 * matching gateway sub-device's soil warning parameter. The readings -1, 5000, 32767 and -32768
 * are shown as placeholder text instead of numbers.
 */
package app.device.holder

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import format.StringFormatter
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.StyleUtils
import app.util2.UiConfigHolder
import app.util2.formatDecimal
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS021FRFHolderBuilder

class Hcs021CompactHolder(builder: HCS021FRFHolderBuilder, mContext: Context, view: View) :
    DevicePanelHolder(builder, mContext, view) {

    /**
     * Outer container of the status rows; bind makes it visible on every call.
     */
    val rootLayout: LinearLayout = view.findViewById(R.id.layout_status_2)

    val humidityText: TextView = view.findViewById(R.id.text_humidity_2)
    val humidityIcon: ImageView = view.findViewById(R.id.img_humidity_2)
    val tempLayout: LinearLayout = view.findViewById(R.id.layout_temperature_2)
    val tempText: TextView = view.findViewById(R.id.text_temperature_2)
    val tempIcon: ImageView = view.findViewById(R.id.img_temperature_2)
    val illuminanceLayout: LinearLayout = view.findViewById(R.id.layout_illuminance_2)
    val illuminanceText: TextView = view.findViewById(R.id.text_illuminance_2)
    val illuminanceIcon: ImageView = view.findViewById(R.id.img_illuminance_2)
    val dividerTop: View = view.findViewById(R.id.v_divider)
    val dividerBottom: View = view.findViewById(R.id.v_divider_bottom)

    /**
     * Calls super.bind before touching its own views, then recomputes every row's visibility, so
     * binding one product and then another shows only the second product's rows.
     */
    override fun bind(devicePanel: DevicePanel, isFocus: Boolean) {
        super.bind(devicePanel, isFocus)
        humidityIcon.setImageResource(R.mipmap.ic_humidity_sub)
        tempIcon.setImageResource(R.mipmap.ic_temperature_sub)
        illuminanceIcon.setImageResource(R.mipmap.ic_illuminance_sub)
        // Illuminance never gets an alarm style in updateWorkState, so its text and icon style are
        // set once here.
        val levelTitle = UiConfigHolder.getUiConfig().fontStyle.level_1_title
        StyleUtils.applyTextStyle(illuminanceText, levelTitle)
        StyleUtils.applyImageStyle(illuminanceIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon)

        // sensorHcs005Frf, matched by pCode, shows temperature with the smoke-style icon and no
        // illuminance, so only the top divider is kept.
        if (devicePanel.pCode == ProductModels.sensorHcs005Frf.pCode) {
            tempLayout.visibility = View.VISIBLE
            illuminanceLayout.visibility = View.GONE
            dividerTop.visibility = View.VISIBLE
            dividerBottom.visibility = View.GONE
            tempIcon.setImageResource(R.mipmap.ic_temperature_smoke_sub)
        } else if (devicePanel.modelCode == ProductModels.sensorHic801W279.modelCode || devicePanel.modelCode == ProductModels.sensorHic801W300.modelCode
        ) {
            // Either sensorHic801 model, matched by modelCode rather than pCode, leaves only the
            // humidity row, with both dividers hidden.
            tempLayout.visibility = View.GONE
            illuminanceLayout.visibility = View.GONE
            dividerTop.visibility = View.GONE
            dividerBottom.visibility = View.GONE
        } else {
            // Any other product shows all three rows and both dividers.
            tempLayout.visibility = View.VISIBLE
            illuminanceLayout.visibility = View.VISIBLE
            dividerTop.visibility = View.VISIBLE
            dividerBottom.visibility = View.VISIBLE
        }
        rootLayout.visibility = View.VISIBLE
    }

    /**
     * Hides the base low-power and status text and shows the timer layout, then fills humidity,
     * temperature and illuminance from the panel.
     */
    override fun updateWorkState(devicePanel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE

        val home = Business
        // Looks up the sub-device from the panel, Business and the panel's mid. If none is found,
        // an empty parameter string goes to WarningBean.getWarningBeanByParam.
        val subDevice = devicePanel?.let {
            GatewayHelper.findSubDevice(
                it,
                home,
                devicePanel.panelId.mid)
        }
        val level1Title = UiConfigHolder.getUiConfig().fontStyle.main_title
        val level1ContentWarning = UiConfigHolder.getUiConfig().fontStyle.main_title_warning
        val imgImportant = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val imgAlarm = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
        val warningBean = WarningBean.getWarningBeanByParam(subDevice?.getSoilWarningParam()?:"")
        // Default text for a missing reading, kept only when humidity is -1.
        var humidityStr: CharSequence? = StringFormatter.withUnit("--", "%")
        if (devicePanel.humidity == -1) {
            StyleUtils.applyTextStyle(humidityText, level1Title)
            StyleUtils.applyImageStyle(humidityIcon, imgImportant)
        } else {
            // && binds tighter than ||, so either enabled bound alone triggers the alarm style,
            // and both bounds are inclusive. With the high alarm on at 80, a humidity of 85 gives
            // the alarm style, and so does 30 with the low alarm on at 30.
            if (warningBean.isHighHumidityOn && devicePanel.humidity >= warningBean.highHumidity ||
                warningBean.isLowHumidityOn && devicePanel.humidity <= warningBean.lowHumidity) {
                StyleUtils.applyTextStyle(humidityText, level1ContentWarning)
                StyleUtils.applyImageStyle(humidityIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(humidityText, level1Title)
                StyleUtils.applyImageStyle(humidityIcon, imgImportant)
            }
            // Only the text is capped. A raw reading of 104 is compared with the thresholds as 104
            // but shown as 100%.
            humidityStr = if (devicePanel.humidity > 100) StringFormatter.withUnit("100", "%") else StringFormatter.withUnit(
                devicePanel.humidity.toString() + "", "%")
        }
        humidityText.text = humidityStr
        // Unit code 0 selects Celsius; any other code, or a null mHome, falls through to
        // Fahrenheit.
        val temperatureUnit =
            if (Business.mHome?.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        var tempStr: CharSequence? = null
        // 5000 marks a missing temperature reading: the placeholder keeps the unit and uses the
        // normal style.
        if (devicePanel.displayTemperature == 5000.0f) {
            tempStr = StringFormatter.withUnit("--", temperatureUnit)
            StyleUtils.applyTextStyle(tempText, level1Title)
            StyleUtils.applyImageStyle(tempIcon, imgImportant)
        } else if (devicePanel.displayTemperature == 32767.0f) {//at upper bound | 参数值触顶
            // For a reading at the upper bound, an enabled high-temperature alarm gives the alarm
            // style without any comparison against the threshold.
            tempStr = StringFormatter.withUnit("HH", "")
            if (warningBean.isHighTempOn) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level1Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
        } else if (devicePanel.displayTemperature == -32768.0f) {//at lower bound | 参数值触底
            tempStr = StringFormatter.withUnit("LL", "")
            if (warningBean.isLowTempOn) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level1Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
            // The freeze check runs after the low-temperature styling, so an enabled freeze alarm
            // overrides a normal style and also shows the freeze icon.
            if (warningBean.isFreezeOn) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        } else {
            // The current value and every threshold go through the same formatDecimal round-trip,
            // so the comparisons use exactly the value that is displayed.
            val curTemperature = devicePanel.displayTemperature.formatDecimal().toFloat()
            val highTemperature = warningBean.displayHighTemp.formatDecimal().toFloat()
            val lowTemperature = warningBean.displayLowTemp.formatDecimal().toFloat()
            val freezeTemperature = warningBean.displayFreezeTemp.formatDecimal().toFloat()
            tempStr = StringFormatter.withUnit(curTemperature.toString() + "", temperatureUnit)
            if (warningBean.isHighTempOn && curTemperature >= highTemperature) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else if (warningBean.isLowTempOn && curTemperature <= lowTemperature) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level1Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
            // The freeze check comes last, so it can turn a normal style from the high and low
            // checks into the alarm style. In this branch, freezeIcon visibility follows only this
            // check.
            if (warningBean.isFreezeOn && curTemperature <= freezeTemperature) {
                StyleUtils.applyTextStyle(tempText, level1ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
                freezeIcon.visibility = View.VISIBLE
            } else {
                freezeIcon.visibility = View.GONE
            }
        }
        tempText.text = tempStr
        // Illuminance uses -1 as its no-reading marker.
        var illuminanceStr: CharSequence? = StringFormatter.withUnit("--", "LX")
        if (devicePanel.illuminance != -1) {
            illuminanceStr = StringFormatter.withUnit(devicePanel.illuminance.toString() + "", "LX")
        }
        illuminanceText.text = illuminanceStr
    }
}
