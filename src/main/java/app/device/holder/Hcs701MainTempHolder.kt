/*
 * Binds a temperature-and-humidity sensor into the main card. The views looked up at construction
 * show a temperature with its icon and a humidity with its icon, separated by a divider. bind
 * first defers to DevicePanelHolder. It then reads alarm thresholds from the gateway sub-device's
 * warning parameter and picks a normal or warning font and icon tint for each reading. When the
 * panel's bat value is 3 it only updates the inherited freeze icon and returns before any text is
 * written. Offline or switched-off panels still get their values but use the sub-information
 * styles, so no alarm colouring shows.
 */
package app.device.holder

import format.StringFormatter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS701BHolderBuilder

import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigUtils

class Hcs701MainTempHolder(
    builder: HCS701BHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(builder, mContext, view) {

    val alarmLayout: LinearLayout = view.findViewById(R.id.ll_main_alarm)
    val temperatureText: TextView = view.findViewById(R.id.tv_main_value)
    val iconImage: ImageView = view.findViewById(R.id.iv_main_state)
    val secondLayout: LinearLayout = view.findViewById(R.id.ll_main_second_alarm)
    val humidityText: TextView = view.findViewById(R.id.tv_main_second_value)
    val secondIcon: ImageView = view.findViewById(R.id.iv_main_second_alarm_icon)

    val divider: View = view.findViewById(R.id.divider)

    /**
     * Icons and visibility are set again on every call, but the early returns in the bat 3 path
     * leave the text and styles from an earlier bind on screen.
     */
    override fun bind(it: DevicePanel, isFromUser: Boolean) {
        super.bind(it, isFromUser)
        iconImage.setImageResource(R.drawable.icon_main_temperature)
        secondIcon.setImageResource(R.drawable.icon_main_humidity)
        alarmLayout.visibility = View.VISIBLE
        secondLayout.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE

        // Alarm styling only applies while the device is online and switched on
        val isActive = !offline && it!!.isTakeOn
        // If no sub-device is found, or it has no parameter 1, warningParam stays the empty string
        // that is passed to WarningBean.getWarningBeanByParam.
        val subDevice: SubDevice? = GatewayHelper.findSubDevice(it!!, Business, it.panelId.mid)
        var warningParam = ""
        // Battery state 3: only the freeze indicator is refreshed
        if (it.bat == 3) {
            if (isActive) {
                if (subDevice != null) {
                    val subDeviceParam = subDevice.getSensorDPWarningParam(1)
                    if (subDeviceParam != null) {
                        warningParam = subDeviceParam
                    }
                }
                val subDeviceWarning: WarningBean = WarningBean.getWarningBeanByParam(warningParam)
                // The freeze icon is decided from the raw displayTemperature. 32767 hides it and
                // -32768 shows it. Any other value shows it when at or below displayFreezeTemp, so
                // -3 with a freeze limit of 0 shows it. A reading of 5000 or a disabled freeze
                // alarm hides it.
                if (subDeviceWarning.isFreezeOn && it.displayTemperature != 5000.0f) {
                    if (it.displayTemperature == 32767.0f) {
                        freezeIcon.visibility = View.GONE
                        return
                    } else if (it.displayTemperature == -32768.0f) {
                        freezeIcon.visibility = View.VISIBLE
                        return
                    } else if (it.displayTemperature <= subDeviceWarning.displayFreezeTemp) {
                        freezeIcon.visibility = View.VISIBLE
                        return
                    } else {
                        freezeIcon.visibility = View.GONE
                        return
                    }
                } else {
                    freezeIcon.visibility = View.GONE
                }
            }
            // An inactive panel in this state changes nothing further, so earlier values and
            // styles remain.
            return
        }
        // Default styles for an active panel; batWarning and batTitleWarningIcon are the variants
        // used once a threshold is crossed.
        var batType = app.util2.UiConfigHolder.uiConfig.fontStyle.main_title
        var batWarning = app.util2.UiConfigHolder.uiConfig.fontStyle.main_title_warning
        var batTitleIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_important_icon
        var batTitleWarningIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_alarm_icon
        if (subDevice != null) {
            val subDeviceParam = subDevice.getSensorDPWarningParam(1)
            if (subDeviceParam != null) {
                warningParam = subDeviceParam
            }
        }
        val warningBean2 = WarningBean.getWarningBeanByParam(warningParam)
        // Inactive panels get the same style for normal and warning, so the threshold checks below
        // still run but produce no visible alarm.
        if (!isActive) {
            batType = app.util2.UiConfigHolder.uiConfig.fontStyle.main_title_sub_information
            batWarning = app.util2.UiConfigHolder.uiConfig.fontStyle.main_title_sub_information
            batTitleIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
            batTitleWarningIcon = app.util2.UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        }

        val mHome = Business.mHome
        // The unit label is Celsius only when a home exists with temperatureUnit 0; a null home
        // falls back to Fahrenheit.
        val forMatter =
            if (mHome != null && mHome.temperatureUnit == 0) LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            ) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )

        var pdAdapterMaindDevice = ViewHelpers.findMainDevice(
            it, Business
        )
        // && binds tighter than ||, so this reads as (main device found with modelCode 0) or
        // isActive. An active panel always shows timerLayout. An inactive one shows statusText
        // unless its main device has modelCode 0.
        if (pdAdapterMaindDevice != null && pdAdapterMaindDevice.modelCode == 0 || isActive) {
            statusText.visibility = View.GONE
            timerLayout.visibility = View.VISIBLE
        } else {
            statusText.visibility = View.VISIBLE
            timerLayout.visibility = View.GONE
        }
        val displayTemperatureText = it.displayTemperature
        var mainValue = temperatureText
        // Three sentinel readings are shown as text: 5000 as a dashed value with the unit, 32767
        // as HH and -32768 as LL. Only other values are compared with the thresholds.
        if (displayTemperatureText == 5000.0f) {
            mainValue.text = StringFormatter.formatWithUnit("--",forMatter)
            freezeIcon.visibility = View.GONE
            UiConfigUtils.applyFontStyle(mainValue, batType)
            UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
        } else if (it.displayTemperature == 32767.0f) {
            mainValue.text = "HH"
            freezeIcon.visibility = View.GONE
            if (warningBean2.isHighTempOn) {
                UiConfigUtils.applyFontStyle(mainValue, batWarning)
                UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
            } else {
                UiConfigUtils.applyFontStyle(mainValue, batType)
                UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
            }
        } else {
            val displayTemperatureText = it.displayTemperature
            if (displayTemperatureText != -32768.0f) {
                // The reading and all thresholds go through AppUtils.floatToString and back to
                // Float, so the comparisons use the same converted values that the shown text is
                // built from.
                val tv = AppUtils.floatToString(it.displayTemperature).toFloat()
                val hightText = AppUtils.floatToString(warningBean2.displayHighTemp).toFloat()
                val lowText = AppUtils.floatToString(warningBean2.displayLowTemp).toFloat()
                val freezeText =
                    AppUtils.floatToString(warningBean2.displayFreezeTemp).toFloat()

                mainValue.text = StringFormatter.formatWithUnit(tv.toString(),forMatter)
                // High is tested first, then low. With high 30 and low 10, a reading of 35 warns
                // and 20 is normal. A reading of 10 warns, because the normal branch needs the
                // value strictly above lowText.
                if (warningBean2.isHighTempOn && tv >= hightText) {
                    UiConfigUtils.applyFontStyle(mainValue, batWarning)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                } else if (!warningBean2.isLowTempOn || tv > lowText) {
                    UiConfigUtils.applyFontStyle(mainValue, batType)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
                } else {
                    UiConfigUtils.applyFontStyle(mainValue, batWarning)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                }
                // This runs after the high/low choice and overrides it. With a freeze limit of 0,
                // a reading of -2 gets the warning style even if the low alarm is off, and
                // roomLayout is forced visible.
                if (warningBean2.isFreezeOn && tv <= freezeText) {
                    UiConfigUtils.applyFontStyle(mainValue, batWarning)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                    roomLayout.visibility = View.VISIBLE
                    freezeIcon.visibility = View.VISIBLE
                } else {
                    freezeIcon.visibility = View.GONE
                }
            } else {
                mainValue.text = "LL"
                if (warningBean2.isLowTempOn) {
                    UiConfigUtils.applyFontStyle(mainValue, batWarning)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                } else {
                    UiConfigUtils.applyFontStyle(mainValue, batType)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleIcon)
                }
                // For LL the freeze alarm flag alone shows the freeze icon and warning style, with
                // no threshold comparison.
                if (warningBean2.isFreezeOn) {
                    UiConfigUtils.applyFontStyle(mainValue, batWarning)
                    UiConfigUtils.applyColorFilter(iconImage, batTitleWarningIcon)
                    roomLayout.visibility = View.VISIBLE
                    freezeIcon.visibility = View.VISIBLE
                } else {
                    freezeIcon.visibility = View.GONE
                }
            }
        }
        var textView = humidityText
        // A humidity of -1 is shown as a dashed percent in normal style. Any other value warns
        // when at or above highHumidity or at or below lowHumidity, each only if that alarm is on.
        if (it.humidity != -1) {
            if ((warningBean2.isHighHumidityOn && it.humidity >= warningBean2.highHumidity) || (warningBean2.isLowHumidityOn && it.humidity <= warningBean2.lowHumidity)) {
                UiConfigUtils.applyFontStyle(textView, batWarning)
                UiConfigUtils.applyColorFilter(secondIcon, batTitleWarningIcon)
            } else {
                UiConfigUtils.applyFontStyle(textView, batType)
                UiConfigUtils.applyColorFilter(secondIcon, batTitleIcon)
            }
            // Values above 100 are displayed as 100, so 104 shows 100 with %, while the warning
            // test above still used 104.
            textView.text = StringFormatter.formatWithUnit( if (it.humidity > 100) "100" else it.humidity.toString(),"%")
        } else {
            UiConfigUtils.applyFontStyle(textView, batType)
            UiConfigUtils.applyColorFilter(secondIcon, batTitleIcon)
            textView.text = StringFormatter.formatWithUnit("--","%")
        }
    }
}
