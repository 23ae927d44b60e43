/*
 * Fills the status area of a sub-device list item for an HCS021-family sensor with humidity,
 * temperature and illuminance. bind sets the icons, the illuminance style and which rows exist for
 * the product. refreshStatusDetail then writes the values and picks a level-4 normal or alarm
 * style from a WarningBean built from the gateway sub-device's soil warning parameter. Text is put
 * together as plain strings, and the readings -1, 5000, 32767 and -32768 are shown as
 * placeholders.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device2.ProductModels
import app.format.concatInt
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

class Hcs021SensorHolder(builder: HCS021FRFHolderBuilder, mContext: Context, view: View) :
    SubDeviceHolder(builder, mContext, view) {

    val rootLayout: LinearLayout = view.findViewById(R.id.layout_status);
    val humidityIcon: ImageView = view.findViewById(R.id.img_humidity);
    val humidityText: TextView = view.findViewById(R.id.text_humidity);
    val tempLayout: LinearLayout = view.findViewById(R.id.layout_temperature);
    val tempIcon: ImageView = view.findViewById(R.id.img_temperature);
    val tempText: TextView = view.findViewById(R.id.text_temperature)
    val illuminanceLayout: LinearLayout = view.findViewById(R.id.layout_illuminance);
    val illuminanceIcon: ImageView = view.findViewById(R.id.img_illuminance)
    val illuminanceText: TextView = view.findViewById(R.id.text_illuminance);

    /**
     * Row visibility is recomputed on each call. Only the row containers change here, since no
     * dividers are handled.
     */
    override fun bind(devicePanel: DevicePanel, isFocus: Boolean) {
        super.bind(devicePanel, isFocus)
        humidityIcon.setImageResource(R.mipmap.img_humidity_sub);
        tempIcon.setImageResource(R.mipmap.img_temperature_sub);
        illuminanceIcon.setImageResource(R.mipmap.img_illuminance_sub);
        val levelTitle = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        // Illuminance is not restyled in refreshStatusDetail, so this style stays for the life of
        // the binding.
        StyleUtils.applyTextStyle(illuminanceText, levelTitle)
        StyleUtils.applyImageStyle(illuminanceIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
        // sensorHcs005Frf, matched by pCode, shows temperature with the smoke-style icon and no
        // illuminance.
        if (devicePanel.pCode == ProductModels.sensorHcs005Frf.pCode) {
            tempLayout.visibility = View.VISIBLE;
            illuminanceLayout.visibility = View.GONE;
            tempIcon.setImageResource(R.mipmap.img_temperature_smoke_sub);
        } else if (devicePanel.modelCode == ProductModels.sensorHic801W279.modelCode || devicePanel.modelCode == ProductModels.sensorHic801W300.modelCode
        ) {
            // Either sensorHic801 model, matched by modelCode, leaves only the humidity row.
            tempLayout.visibility = View.GONE;
            illuminanceLayout.visibility = View.GONE;
        } else {
            tempLayout.visibility = View.VISIBLE;
            illuminanceLayout.visibility = View.VISIBLE;
        }
        rootLayout.visibility = View.VISIBLE;
    }

    /**
     * Hides the base online layout and shows layoutHidden1, then writes temperature before
     * humidity and illuminance. Each row's style is set again on every call, so a cleared alarm
     * returns to the normal look.
     */
    override fun refreshStatusDetail(devicePanel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE
        // Business is passed as the home argument, and the same object supplies mHome for the
        // temperature unit below.
        val home = Business
        val subDevice = devicePanel?.let {
            GatewayHelper.findSubDevice(
                it,
                home,
                devicePanel.panelId.mid)
        }
        val level4Title = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        val level4ContentWarning =
            UiConfigHolder.getUiConfig().fontStyle.level_4_content_alarm
        val imgImportant = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
        val imgAlarm = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
        // If no sub-device was found, an empty parameter string is passed.
        val warningBean = WarningBean.getWarningBeanByParam(subDevice?.getSoilWarningParam()?:"")
        // Unit code 0 selects Celsius; any other code, or a null mHome, gives Fahrenheit.
        val temperatureUnit =
            if (home?.mHome?.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        if (devicePanel.displayTemperature == 5000.0f) {
            tempText.text = "--${temperatureUnit}"
            StyleUtils.applyTextStyle(tempText, level4Title)
            StyleUtils.applyImageStyle(tempIcon, imgImportant)
        } else if (devicePanel.displayTemperature == 32767.0f) {//at upper bound | 参数值触顶
            // HH and LL carry no unit. Their alarm style depends only on whether the matching
            // alarm is enabled, not on a threshold.
            tempText.text = "HH"
            if (warningBean.isHighTempOn) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level4Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
        } else if (devicePanel.displayTemperature == -32768.0f) {
            //at lower bound | 参数值触底
            tempText.text = "LL"
            if (warningBean.isLowTempOn) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level4Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
            // An enabled freeze alarm forces the alarm style even when the low-temperature alarm
            // is off; no freeze icon is touched here.
            if (warningBean.isFreezeOn) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            }
        } else {
            // The current value and the thresholds pass through the same formatDecimal round-trip,
            // and the checks below are inclusive, so a displayed value equal to a bound counts as
            // an alarm.
            val curTemperature = devicePanel.displayTemperature.formatDecimal().toFloat()
            val highTemperature = warningBean.displayHighTemp.formatDecimal().toFloat()
            val lowTemperature = warningBean.displayLowTemp.formatDecimal().toFloat()
            val freezeTemperature = warningBean.displayFreezeTemp.formatDecimal().toFloat()
            tempText.text = "${curTemperature}${temperatureUnit}"
            if (warningBean.isHighTempOn && curTemperature >= highTemperature) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else if (warningBean.isLowTempOn && curTemperature <= lowTemperature) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(tempText, level4Title)
                StyleUtils.applyImageStyle(tempIcon, imgImportant)
            }
            // Evaluated after the high and low checks so that it can override their normal style.
            if (warningBean.isFreezeOn && curTemperature <= freezeTemperature) {
                StyleUtils.applyTextStyle(tempText, level4ContentWarning)
                StyleUtils.applyImageStyle(tempIcon, imgAlarm)
            }
        }
        // -1 marks a missing humidity reading and keeps this placeholder with the normal style.
        var humidityTemp = "--%"
        if (devicePanel.humidity == -1) {
            StyleUtils.applyTextStyle(humidityText, level4Title)
            StyleUtils.applyImageStyle(humidityIcon, imgImportant)
        } else {
            if (warningBean.isHighHumidityOn && devicePanel.humidity >= warningBean.highHumidity ||
                warningBean.isLowHumidityOn && devicePanel.humidity <= warningBean.lowHumidity) {
                StyleUtils.applyTextStyle(humidityText, level4ContentWarning)
                StyleUtils.applyImageStyle(humidityIcon, imgAlarm)
            } else {
                StyleUtils.applyTextStyle(humidityText, level4Title)
                StyleUtils.applyImageStyle(humidityIcon, imgImportant)
            }
            // Only the text is capped at 100%; the alarm comparison above used the raw value.
            humidityTemp = if (devicePanel.humidity > 100) "100%" else devicePanel.humidity.concatInt("%")
        }
        humidityText.text = humidityTemp
        // Illuminance has no alarm style, and -1 keeps this placeholder.
        var illuminanceStr = "--LX"
        if (devicePanel.illuminance != -1) {
            illuminanceStr = devicePanel.illuminance.concatInt("LX")
        }
        illuminanceText.text = illuminanceStr
    }

}
