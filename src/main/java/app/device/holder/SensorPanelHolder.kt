/*
 * Binds a sensor card that shows temperature and humidity, plus a freeze icon driven by the
 * outdoor temperature. bindIcons runs the base DeviceCardHolder binding first, then shows the
 * value rows and the signal icon, and updates the secondary signal logo through the builder. It
 * then reads alarm thresholds from a WarningBean parsed from the main device's warning parameter.
 * Temperature goes into the layout's co2 slot and humidity into its temperature slot, as the ids
 * in init show. Styles depend on isTakeOn: without it, every value gets the secondary styles, so
 * readings past a threshold look the same as normal ones.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS596WBHolderBuilder
import format.StringFormatter
import app.gateway.ViewHelpers
import app.bundle.BundleUtils
import java.math.BigDecimal

/**
 * builder is narrowed to HCS596WBHolderBuilder so that updateSecondaryRssiLogo and
 * getCurrentOutdoorTempF can be called on it.
 */
class SensorPanelHolder(
    override val builder: HCS596WBHolderBuilder,
    mContext: Context,
    view: View
) : DeviceCardHolder(builder, mContext, view) {
    /** The main card's views under the names this card uses. */
    private val mSubRssiIcon get() = imgSignal
    /**
     * Like mSubRssiIcon above, these are get() properties with no backing field, so each access
     * reads the base holder's current view.
     */
    private val freezeIcon get() = alarmIconTop
    private val mFreezeLayout get() = layoutExtend
    private val mOfflineText get() = conStatus
    private val mValueGroup get() = layoutShow0

    val co2Layout: LinearLayout
    val temperatureText: TextView
    val temperatureIcon: ImageView
    val humidityLayout: LinearLayout
    val humidityText: TextView
    val humidityIcon: ImageView
    val divider: View

    /**
     * The temperature views are bound to the co2 ids and the humidity views to the temperature
     * ids. This card fills the three-value layout with only two values, and bindIcons makes the
     * co2 and temperature layouts visible.
     */
    init {
        co2Layout = view.findViewById(R.id.device_panel_v2_co2_layout)
        temperatureText = view.findViewById(R.id.device_panel_v2_co2_txt)
        temperatureIcon = view.findViewById(R.id.device_panel_v2_co2_icon)
        humidityLayout = view.findViewById(R.id.device_panel_v2_temperature_layout)
        humidityText = view.findViewById(R.id.device_panel_v2_temperature_txt)
        humidityIcon = view.findViewById(R.id.device_panel_v2_temperature_icon)
        divider = view.findViewById(R.id.co2_panel_left_divider)
    }

    /**
     * Runs on each bind, after super.bindIcons. Each branch that reaches the value section sets
     * both the font and the icon style, so a recycled card does not keep an earlier alarm style.
     */
    override fun bindIcons(data: DevicePanel, plant: Boolean) {
        super.bindIcons(data, plant)

        temperatureIcon.setImageResource(R.drawable.temperature)
        humidityIcon.setImageResource(R.drawable.water2)
        co2Layout.visibility = View.VISIBLE
        humidityLayout.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        mSubRssiIcon.visibility = View.VISIBLE

        val isSetFreeze = data!!.isTakeOn
        val masterDevice = ViewHelpers.findMainDevice(data, Business)

        builder.updateSecondaryRssiLogo(data, mSubRssiIcon)


        // 显示室外温度
        if (isSetFreeze) {
            // The freeze icon is considered only when isTakeOn is set and the builder returns an
            // outdoor temperature. Otherwise its visibility is left as it was.
            val currentOutdoorTemp =
                HCS596WBHolderBuilder.getCurrentOutdoorTempF(builder)
            if (currentOutdoorTemp != null) {
                // When no main device is found, an empty parameter string is handed to WarningBean
                // parsing.
                val warningBeanParam = masterDevice?.getSensorDPWarningParam(1) ?: ""
                val warningBean = WarningBean.getWarningBeanByParam(warningBeanParam)

                // The icon shows when the freeze alarm is on and the outdoor temperature is at or
                // below freezeTemp. At 32 or below it uses the warning drawable with the alarm
                // style, and above 32 the plain drawable with the indicative style. With
                // freezeTemp 40, for example, 30 gives the warning icon, 35 the plain one, and 45
                // hides it.
                if (warningBean.isFreezeOn && currentOutdoorTemp <= warningBean.freezeTemp) {
                    mFreezeLayout.visibility = View.VISIBLE
                    freezeIcon.visibility = View.VISIBLE
                    if (currentOutdoorTemp <= 32) {
                        freezeIcon.setImageResource(R.drawable.ic_master_freeze_temp_warning_light)
                        TextStyleUtils.applyImageStyle(
                            freezeIcon,
                            ThemeConfigProvider.getConfig()
                                .imageStyle.img_alarm_icon
                        )
                    } else {
                        freezeIcon.setImageResource(R.drawable.ic_master_freeze_temp_light)
                        TextStyleUtils.applyImageStyle(
                            freezeIcon,
                            ThemeConfigProvider.getConfig()
                                .imageStyle.img_indicative_icon
                        )
                    }
                } else {
                    // Only the icon is hidden here; mFreezeLayout keeps whatever visibility it
                    // already had.
                    freezeIcon.visibility = View.GONE
                }
            }
        }

        // When bat equals 3, the method stops after the icons and the freeze state. The offline
        // text, the value group and both readings are then not updated on this call.
        if (data.bat == 3) {
            return
        }

        // These four hold, in order, the normal font, the warning font, the normal icon style and
        // the warning icon style. The values set here apply when isTakeOn is set.
        var wifiRoundSettingLightStyle =
            ThemeConfigProvider.getConfig().fontStyle.main_title
        var wifiRoundSettingWarningLightStyle =
            ThemeConfigProvider.getConfig().fontStyle.main_title_warning
        var wifiRoundSettingImportantLightStyle =
            ThemeConfigProvider.getConfig().imageStyle.img_important_icon
        var wifiRoundSettingWarningLightStyle1 =
            ThemeConfigProvider.getConfig().imageStyle.img_alarm_icon
        // The bean is parsed again because the one in the freeze block exists only when isTakeOn
        // is set and an outdoor temperature is present.
        val warningParam = masterDevice?.getSensorDPWarningParam(1) ?: ""
        val warningBean = WarningBean.getWarningBeanByParam(warningParam)

        mOfflineText.visibility = View.GONE
        mValueGroup.visibility = View.VISIBLE

        // 未启用防冻时使用次要样式
        if (!isSetFreeze) {
            // Here the normal and warning styles become identical, so the thresholds are still
            // checked but no alarm look appears.
            wifiRoundSettingLightStyle =
                ThemeConfigProvider.getConfig().fontStyle
                    .main_title_sub_information
            wifiRoundSettingWarningLightStyle =
                ThemeConfigProvider.getConfig().fontStyle
                    .main_title_sub_information
            wifiRoundSettingImportantLightStyle =
                ThemeConfigProvider.getConfig().imageStyle.img_secondary_icon
            wifiRoundSettingWarningLightStyle1 =
                ThemeConfigProvider.getConfig().imageStyle.img_secondary_icon
        }

        // Only a home unit of 0 gives Celsius; any other value, or a null mHome, gives Fahrenheit.
        val temperatureUnit =
            if (Business.mHome?.temperatureUnit == 0) LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            ) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )

        // 更新温度值
        if (data.displayTemperature == 5000.0f) {
            // 5000.0f always gets the normal styles, never the warning ones.
            temperatureText.text = StringFormatter.withUnit("--", temperatureUnit)
            TextStyleUtils.applyFontStyle(temperatureText, wifiRoundSettingLightStyle)
            TextStyleUtils.applyImageStyle(temperatureIcon, wifiRoundSettingImportantLightStyle)
        } else if (data.displayTemperature == 32767.0f) {
            // HH is styled as a warning whenever the high alarm is enabled; no threshold
            // comparison is made. LL below works the same way with the low alarm.
            temperatureText.text = StringFormatter.withUnit("HH", "")
            if (warningBean.isHighTempOn) {
                TextStyleUtils.applyFontStyle(
                    temperatureText,
                    wifiRoundSettingWarningLightStyle
                )
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingWarningLightStyle1
                )
            } else {
                TextStyleUtils.applyFontStyle(temperatureText, wifiRoundSettingLightStyle)
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingImportantLightStyle
                )
            }
        } else if (data.displayTemperature == -32768.0f) {
            temperatureText.text = StringFormatter.withUnit("LL", "")
            if (warningBean.isLowTempOn) {
                TextStyleUtils.applyFontStyle(
                    temperatureText,
                    wifiRoundSettingWarningLightStyle
                )
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingWarningLightStyle1
                )
            } else {
                TextStyleUtils.applyFontStyle(temperatureText, wifiRoundSettingLightStyle)
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingImportantLightStyle
                )
            }
        } else {
            // The reading and both thresholds go through the same scaleToFloat call, so they are
            // compared at the same precision, and the scaled reading is also the one printed.
            val temperature = BundleUtils.scaleToFloat(
                BigDecimal(data.displayTemperature.toString()), 1, 4, "toString(...)"
            )

            val highAlarmTemperature = BundleUtils.scaleToFloat(
                BigDecimal(warningBean.displayHighTemp.toString()), 1, 4, "toString(...)"
            )

            val lowAlarmTemperature = BundleUtils.scaleToFloat(
                BigDecimal(warningBean.displayLowTemp.toString()), 1, 4, "toString(...)"
            )

            temperatureText.text = StringFormatter.withUnit(temperature.toString(), temperatureUnit)

            // The high test runs first and equal values count as crossing. For example, 31.0 with
            // an enabled high of 30.0 warns, and 12.0 with an enabled low of 15.0 warns in the
            // next branch.
            if (warningBean.isHighTempOn && temperature >= highAlarmTemperature) {
                // 高于高阈值
                TextStyleUtils.applyFontStyle(
                    temperatureText,
                    wifiRoundSettingWarningLightStyle
                )
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingWarningLightStyle1
                )
            } else if (warningBean.isLowTempOn && temperature <= lowAlarmTemperature) {
                // 低于低阈值，报警色
                TextStyleUtils.applyFontStyle(
                    temperatureText,
                    wifiRoundSettingWarningLightStyle
                )
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingWarningLightStyle1
                )
            } else {
                TextStyleUtils.applyFontStyle(temperatureText, wifiRoundSettingLightStyle)
                TextStyleUtils.applyImageStyle(
                    temperatureIcon,
                    wifiRoundSettingImportantLightStyle
                )
            }
        }

        if (data.humidity != -1) {
            // && binds tighter than ||, so each side is an "enabled and crossed" test; for
            // example, highHumidity 70 turned on with humidity 75 warns. The raw value is compared
            // before the cap below, so 120 is tested as 120 but shown as 100%.
            if (warningBean.isHighHumidityOn && data.humidity >= warningBean.highHumidity ||
                warningBean.isLowHumidityOn && data.humidity <= warningBean.lowHumidity
            ) {
                TextStyleUtils.applyFontStyle(humidityText, wifiRoundSettingWarningLightStyle)
                TextStyleUtils.applyImageStyle(humidityIcon, wifiRoundSettingWarningLightStyle1)
            } else {
                TextStyleUtils.applyFontStyle(humidityText, wifiRoundSettingLightStyle)
                TextStyleUtils.applyImageStyle(
                    humidityIcon,
                    wifiRoundSettingImportantLightStyle
                )
            }

            if (data.humidity > 100) {
                humidityText.text = StringFormatter.withUnit("100", "%")
            } else {
                humidityText.text = StringFormatter.withUnit(data.humidity.toString(), "%")
            }
        } else {
            // -1 always gets the normal styles together with the "--%" text.
            TextStyleUtils.applyFontStyle(humidityText, wifiRoundSettingLightStyle)
            TextStyleUtils.applyImageStyle(humidityIcon, wifiRoundSettingImportantLightStyle)
            humidityText.text = StringFormatter.withUnit("--", "%")
        }
    }
}
