/*
 * Binds a two-row warning card, with temperature on top, humidity at the bottom, and a freeze icon
 * driven by the outdoor temperature. bindIcons runs the base binding first, then sets icons and
 * rows and the builder's secondary signal logo. After the freeze check it stops early when bat is
 * 3; otherwise it styles both readings against a WarningBean parsed from the main device. The
 * level_4 styles apply when isTakeOn is set, and level_3_content with secondary icons otherwise.
 * The bottom row reuses the top row's style set, and texts are joined directly rather than through
 * StringFormatter.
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
import app.gateway.ViewHelpers
import app.bundle.BundleUtils
import java.math.BigDecimal

/**
 * builder is narrowed to HCS596WBHolderBuilder so that the secondary signal logo and outdoor
 * temperature calls are available.
 */
class WarningPanelHolder(
    override val builder: HCS596WBHolderBuilder,
    mContext: Context,
    view: View
) : DeviceCardHolder(builder, mContext, view) {
    /** The main card's views under the names this card uses. */
    private val mRssiIcon get() = imgSignal
    /**
     * Like mRssiIcon above, these getters read the base holder's view on every access, with no
     * field of their own.
     */
    private val freezeIcon get() = alarmIconTop
    private val mValueLayout get() = layoutShow0
    private val mHintText get() = conStatus

    val topLayout: LinearLayout
    val topIcon: ImageView
    val topText: TextView
    val bottomLayout: LinearLayout
    val bottomIcon: ImageView
    val bottomText: TextView

    init {
        topLayout = view.findViewById(R.id.device_panel_v2_top_layout)
        topIcon = view.findViewById(R.id.device_panel_v2_top_icon)
        topText = view.findViewById(R.id.device_panel_v2_top_txt)
        bottomLayout = view.findViewById(R.id.device_panel_v2_bottom_layout)
        bottomIcon = view.findViewById(R.id.device_panel_v2_bottom_icon)
        bottomText = view.findViewById(R.id.device_panel_v2_bottom_txt)
    }

    /**
     * Runs on each bind, after super.bindIcons. Every reading branch sets both font and icon
     * style, so a recycled card does not keep a previous alarm style.
     */
    override fun bindIcons(data: DevicePanel, plant: Boolean) {
        super.bindIcons(data, plant)

        topIcon.setImageResource(R.drawable.temperature_alone)
        bottomIcon.setImageResource(R.drawable.water_alone)
        topLayout.visibility = View.VISIBLE
        bottomLayout.visibility = View.VISIBLE
        mRssiIcon.visibility = View.VISIBLE

        val isSetFreeze = data!!.isTakeOn
        val masterDevice = ViewHelpers.findMainDevice(data, Business)

        builder.updateSecondaryRssiLogo(data, mRssiIcon)

        // 显示室外温度
        if (isSetFreeze) {
            // The freeze icon is considered only when isTakeOn is set and an outdoor temperature
            // is available. Otherwise its visibility is left unchanged.
            val currentOutdoorTemp =
                HCS596WBHolderBuilder.getCurrentOutdoorTempF(builder)
            if (currentOutdoorTemp != null) {
                val warningBeanParam =
                    masterDevice?.getSensorDPWarningParam(1) ?: ""
                val warningBean =
                    WarningBean.getWarningBeanByParam(
                        warningBeanParam
                    )
                // The icon is shown when the freeze alarm is on and the outdoor temperature is at
                // or below freezeTemp. At 32 or below it gets the warning drawable and alarm
                // style, and above 32 the plain drawable and indicative style. With freezeTemp 40,
                // for example, 30 warns, 35 is plain and 45 hides it.
                if (warningBean.isFreezeOn && currentOutdoorTemp <= warningBean.freezeTemp) {
                    freezeIcon.visibility = View.VISIBLE
                    if (currentOutdoorTemp <= 32) {
                        freezeIcon.setImageResource(R.drawable.ic_master_freeze_temp_warning_light)
                        TextStyleUtils.applyImageStyle(
                            freezeIcon, ThemeConfigProvider.getConfig()
                                .imageStyle.img_alarm_icon
                        )
                    } else {
                        freezeIcon.setImageResource(R.drawable.ic_master_freeze_temp_light)
                        TextStyleUtils.applyImageStyle(
                            freezeIcon, ThemeConfigProvider.getConfig()
                                .imageStyle.img_indicative_icon
                        )
                    }
                } else {
                    // Only the icon is hidden; this card does not touch the extend layout.
                    freezeIcon.visibility = View.GONE
                }
            }
        }

        // With bat equal to 3, the value layout, the hint text and both rows keep whatever they
        // showed before this call.
        if (data.bat == 3) {
            return
        }

        // These are the normal and warning fonts and icon styles for the top row; the bottom row
        // uses the same four.
        var topStyle = ThemeConfigProvider.getConfig().fontStyle.level_4_title
        var topWarningStyle =
            ThemeConfigProvider.getConfig().fontStyle.level_4_content_alarm
        var topIconImportantStyle =
            ThemeConfigProvider.getConfig().imageStyle.img_important_icon
        var topIconWarningStyle =
            ThemeConfigProvider.getConfig().imageStyle.img_alarm_icon

        val warningParam =
            masterDevice?.getSensorDPWarningParam(1) ?: ""
        val warningBean =
            WarningBean.getWarningBeanByParam(
                warningParam
            )

        mValueLayout.visibility = View.VISIBLE
        mHintText.visibility = View.GONE

        // 未启用防冻时使用次要样式
        if (!isSetFreeze) {
            // Without isTakeOn, the normal and warning fonts become the same and so do both icon
            // styles, so a crossed threshold shows no alarm look.
            topStyle = ThemeConfigProvider.getConfig().fontStyle.level_3_content
            topWarningStyle = ThemeConfigProvider.getConfig().fontStyle.level_3_content
            topIconImportantStyle =
                ThemeConfigProvider.getConfig().imageStyle.img_secondary_icon
            topIconWarningStyle =
                ThemeConfigProvider.getConfig().imageStyle.img_secondary_icon
        }

        // Only a home unit of 0 gives Celsius; any other value, or a null mHome, gives Fahrenheit.
        val temperatureUnit =
            if (Business.mHome?.temperatureUnit == 0) LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            ) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )

        // 更新温度
        if (data.displayTemperature == 5000.0f) {
            // 不显示温度
            topText.text = "--" + temperatureUnit
            TextStyleUtils.applyFontStyle(topText, topStyle)
            TextStyleUtils.applyImageStyle(topIcon, topIconImportantStyle)
        } else if (data.displayTemperature == 32767.0f) {
            // 显示HH
            topText.text = "HH"
            // HH gets the warning style just when the high alarm is enabled; no value is compared.
            // LL below depends on the low alarm in the same way.
            if (warningBean.isHighTempOn) {
                TextStyleUtils.applyFontStyle(topText, topWarningStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconWarningStyle)
            } else {
                TextStyleUtils.applyFontStyle(topText, topStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconImportantStyle)
            }
        } else if (data.displayTemperature == -32768.0f) {
            // 显示LL
            topText.text = "LL"
            if (warningBean.isLowTempOn) {
                TextStyleUtils.applyFontStyle(topText, topWarningStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconWarningStyle)
            } else {
                TextStyleUtils.applyFontStyle(topText, topStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconImportantStyle)
            }
        } else {
            // 显示温度数值
            val temperature = BundleUtils.scaleToFloat(
                BigDecimal(data.displayTemperature.toString()), 1, 4, "toString(...)"
            )
            // The thresholds are scaled with the same call as the reading, so both sides of the
            // comparisons have the same precision.
            val highAlarmTemperature = BundleUtils.scaleToFloat(
                BigDecimal(warningBean.displayHighTemp.toString()), 1, 4, "toString(...)"
            )
            val lowAlarmTemperature = BundleUtils.scaleToFloat(
                BigDecimal(warningBean.displayLowTemp.toString()), 1, 4, "toString(...)"
            )

            topText.text = temperature.toString() + temperatureUnit

            // The high test runs first and equal values count as crossing. For example, 31.0 with
            // an enabled high of 30.0 warns, and 12.0 with an enabled low of 15.0 warns in the
            // next branch.
            if (warningBean.isHighTempOn && temperature >= highAlarmTemperature) {
                // 高于高阈值
                TextStyleUtils.applyFontStyle(topText, topWarningStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconWarningStyle)
            } else if (warningBean.isLowTempOn && temperature <= lowAlarmTemperature) {
                // 低于低阈值，报警色
                TextStyleUtils.applyFontStyle(topText, topWarningStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconWarningStyle)
            } else {
                TextStyleUtils.applyFontStyle(topText, topStyle)
                TextStyleUtils.applyImageStyle(topIcon, topIconImportantStyle)
            }
        }

        // 更新湿度
        if (data.humidity != -1) {
            // && binds tighter than ||, so each side needs its alarm enabled and its limit
            // crossed; for example, lowHumidity 30 turned on with humidity 25 warns. The raw value
            // is tested before capping, so 120 is compared as 120 but shown as 100%.
            if (warningBean.isHighHumidityOn && data.humidity >= warningBean.highHumidity ||
                warningBean.isLowHumidityOn && data.humidity <= warningBean.lowHumidity
            ) {
                // The humidity row is styled with the top row's style variables, so it follows the
                // same isTakeOn switch.
                TextStyleUtils.applyFontStyle(bottomText, topWarningStyle)
                TextStyleUtils.applyImageStyle(bottomIcon, topIconWarningStyle)
            } else {
                TextStyleUtils.applyFontStyle(bottomText, topStyle)
                TextStyleUtils.applyImageStyle(bottomIcon, topIconImportantStyle)
            }

            if (data.humidity > 100) {
                bottomText.text = "100%"
            } else {
                bottomText.text = ViewHelpers.concatInt(data.humidity, "%")
            }
        } else {
            TextStyleUtils.applyFontStyle(bottomText, topStyle)
            TextStyleUtils.applyImageStyle(bottomIcon, topIconImportantStyle)
            // -1 always gets the normal styles together with the "--%" text.
            bottomText.text = "--%"
        }
    }
}
