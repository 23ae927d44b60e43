/*
 * Renders a temperature sensor's reading in a sub-device row and colours it by its alarm settings.
 * For main-device models that isNoSubGateWay accepts, refreshLowPower writes the offline or
 * low-battery text itself and calls refreshStatusDetail only when online; other models go to
 * SubDeviceHolder. refreshStatusDetail takes warning settings from the main device by port or from
 * the sub-device. It then shows either fixed marker text or the reading rounded to one decimal,
 * switching font and icon tint between normal and alarm styles.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import app.text2.ViewUtils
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

class TemperatureHolder(builder: HCS0528ARFHolderBuilder, mContext: Context, view: View) :
    SubDeviceHolder(builder, mContext, view) {
    /**
     * Constructor parameters aren't properties, so the builder is kept here to reach updateLogo
     * from refreshLowPower.
     */
    val builder6: HCS0528ARFHolderBuilder = builder

    val layout: LinearLayout
    val iconView: ImageView
    val temperatureText: TextView

    init {
        layout = view.findViewById(R.id.layout_hidden2)
        iconView = view.findViewById(R.id.img_sensor_icon)
        temperatureText = view.findViewById(R.id.tv_status4)
    }

    override fun refreshLowPower(panel: DevicePanel) {
        val mainDevice =
            ViewHelpers.findMainDevice(panel, Business)
        // For these models this override decides the whole status line and returns without calling
        // super; a missing main device passes a null modelCode.
        if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
            if (panel.rssi == 0) {
                ViewUtils.applyLevel3ContentFont(statusText)
                statusText.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
                builder6.updateLogo(false, panel, powerIcon)
            }
            // This check runs after the offline check, so with rssi 0 and battery level 3 the
            // low-power text replaces the offline text just set.
            if (SubViewHolderBuilder.getBatteryLevel(panel) == 3) {
                UiConfigUtils.applyFontStyle(
                    statusText,
                    UiConfigHolder.uiConfig.fontStyle.level_5_content_alarm
                )
                statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
                return
            }
            // With rssi 0 the reading is not redrawn and the offline text stays.
            if (!offline && panel.rssi != 0) {
                refreshStatusDetail(panel)
            }
            return
        }
        super.refreshLowPower(panel)
    }

    override fun refreshStatusDetail(panel: DevicePanel) {
        iconView.setImageResource(2131689864)
        layout.visibility = View.VISIBLE
        layoutHidden1.visibility = View.VISIBLE
        onlineLayout.visibility = View.GONE

        val mainDevice =
            ViewHelpers.findMainDevice(panel, Business)
        val subDevice = GatewayHelper.findSubDevice(
            panel, Business,
            panel.panelId.MID
        )
        val mDPWarningParam: String
        val fontLevel_4 = UiConfigHolder.uiConfig.fontStyle.level_4_title
        val fontLevel_4_Warning = UiConfigHolder.uiConfig.fontStyle.level_4_content_alarm
        val importantIcon = UiConfigHolder.uiConfig.imageStyle.img_important_icon
        val alarmIcon = UiConfigHolder.uiConfig.imageStyle.img_alarm_icon

        val warningBean: WarningBean
        if (Business.isNoSubGateWay(mainDevice?.modelCode)) {
            // Models without a sub-gateway keep warning parameters per port on the main device;
            // others read them from the sub-device matched by the panel's MID.
            mDPWarningParam = mainDevice?.getSensorDPWarningParam(panel.port) ?: ""
            warningBean = WarningBean.getWarningBeanByParam(mDPWarningParam)
        } else {
            mDPWarningParam = subDevice?.getWeatherSensorWarningParam() ?: ""
            warningBean = WarningBean.getWarningBeanByParam(mDPWarningParam)
        }
        val home = Business.mHome
        // temperatureUnit 0 selects the Celsius label; a null home or any other value selects
        // Fahrenheit. Only the label changes; the reading is shown as given.
        var unitStr =
            if ((home != null && home.temperatureUnit == 0)) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )
        // The exact values 5000, 32767 and -32768 are markers: each shows fixed text and returns
        // before rounding and threshold checks.
        if ((panel.displayTemperature == 5000f)) {
            temperatureText.text = "--$unitStr"
            UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4)
            UiConfigUtils.applyColorFilter(iconView, importantIcon)
            return
        } else if ((panel.displayTemperature == 32767f)) {
            temperatureText.text = "HH"
            // HH and LL take the alarm style only when the matching alarm is switched on, whatever
            // the threshold values are.
            if (warningBean.isHighTempOn) {
                UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4_Warning)
                UiConfigUtils.applyColorFilter(iconView, alarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4)
                UiConfigUtils.applyColorFilter(iconView, importantIcon)
            }
            return
        } else if ((panel.displayTemperature == -32768f)) {
            temperatureText.text = "LL"
            if (warningBean.isLowTempOn) {
                UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4_Warning)
                UiConfigUtils.applyColorFilter(iconView, alarmIcon)
            } else {
                UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4)
                UiConfigUtils.applyColorFilter(iconView, importantIcon)
            }
            return
        }

        // values rounded to one decimal place before display and comparison
        val valueBigDecimalSource = BigDecimal(panel.displayTemperature.toString())
        val high = BigDecimal(warningBean.displayHighTemp.toString())
        val low = BigDecimal(warningBean.displayLowTemp.toString())
        // Building from the Float's string keeps its short decimal form, so 1.05f becomes 1.05 and
        // rounds half-up to 1.1.
        val valueBigDecimal =
            valueBigDecimalSource.setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
        val highBigDecimal = high.setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()
        val lowBigDecimal = low.setScale(1, BigDecimal.ROUND_HALF_UP).toString().toFloat()

        temperatureText.text = "${valueBigDecimal}${unitStr}"
        // Limits are inclusive and the high check runs first: with high 30.0, a reading of 29.96
        // rounds to 30.0 and takes the alarm style. If both alarms apply, the high branch wins.
        if (warningBean.isHighTempOn && valueBigDecimal >= highBigDecimal) {
            UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4_Warning)
            UiConfigUtils.applyColorFilter(iconView, alarmIcon)
        } else if (warningBean.isLowTempOn && valueBigDecimal <= lowBigDecimal) {
            UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4_Warning)
            UiConfigUtils.applyColorFilter(iconView, alarmIcon)
        } else {
            UiConfigUtils.applyFontStyle(temperatureText, fontLevel_4)
            UiConfigUtils.applyColorFilter(iconView, importantIcon)
        }
    }
}
