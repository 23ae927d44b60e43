/*
 * Fills a panel with CO2, temperature and humidity readings from a DevicePanel snapshot. The
 * constructor looks up eleven views once from the item view. updateWorkState, which overrides the
 * base DevicePanelHolder, then sets visibility, icons and default styles on every call before it
 * writes each reading. The defaults go on first and the warning styles only afterwards, so a
 * reused view does not keep an old alarm look. A value of -1 for CO2 or humidity, or 5000.0f for
 * temperature, is shown as "--" with its unit. The temperature unit follows the current home's
 * setting.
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
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS0530THOHolderBuilder
import format.StringFormatter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * lowPowerText, statusText and timerLayout, used in updateWorkState, are not declared here and
 * come from DevicePanelHolder.
 */
class Co2PanelHolder(
    builder: HCS0530THOHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(builder, mContext, view) {
    val co2Layout: LinearLayout
    val co2Text: TextView
    val co2Icon: ImageView
    val temperatureLayout: LinearLayout
    val temperatureText: TextView
    val temperatureIcon: ImageView
    val humidityLayout: LinearLayout
    val humidityText: TextView
    val humidityIcon: ImageView
    val co2Divider: View
    val temperatureDivider: View

    /**
     * Each view is looked up once here, so updateWorkState only writes to the fields and never
     * searches the view tree.
     */
    init {
        co2Layout = view.findViewById(R.id.device_panel_v2_co2_layout)
        co2Text = view.findViewById(R.id.device_panel_v2_co2_txt)
        co2Icon = view.findViewById(R.id.device_panel_v2_co2_icon)
        temperatureLayout = view.findViewById(R.id.device_panel_v2_temperature_layout)
        temperatureText = view.findViewById(R.id.device_panel_v2_temperature_txt)
        temperatureIcon = view.findViewById(R.id.device_panel_v2_temperature_icon)
        humidityLayout = view.findViewById(R.id.device_panel_v2_humidity_layout)
        humidityText = view.findViewById(R.id.device_panel_v2_humidity_txt)
        humidityIcon = view.findViewById(R.id.device_panel_v2_humidity_icon)
        co2Divider = view.findViewById(R.id.co2_panel_left_divider)
        temperatureDivider = view.findViewById(R.id.co2_panel_right_divider)
    }

    /**
     * Every view this class owns is set on each call, so the result depends only on data and not
     * on what the view showed for an earlier device.
     */
    override fun updateWorkState(data: DevicePanel) {
        data!!
        // These three base views get the same visibility on every call, whatever the data holds.
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        co2Icon.setImageResource(R.drawable.carbon_dioxide)
        temperatureIcon.setImageResource(R.drawable.temperature)
        humidityIcon.setImageResource(R.drawable.water2)
        co2Layout.visibility = View.VISIBLE
        temperatureLayout.visibility = View.VISIBLE
        humidityLayout.visibility = View.VISIBLE
        co2Divider.visibility = View.VISIBLE
        temperatureDivider.visibility = View.VISIBLE

        // The normal styles are applied before the CO2 check so that the warning styles below
        // replace them only when the threshold is reached. Without this reset, a recycled row
        // would keep the alarm style.
        TextStyleUtils.applyFontStyle(temperatureText, ThemeConfigProvider.getConfig().fontStyle.main_title)
        TextStyleUtils.applyImageStyle(temperatureIcon, ThemeConfigProvider.getConfig().imageStyle.img_important_icon)
        TextStyleUtils.applyFontStyle(humidityText, ThemeConfigProvider.getConfig().fontStyle.main_title)
        TextStyleUtils.applyImageStyle(humidityIcon, ThemeConfigProvider.getConfig().imageStyle.img_important_icon)
        TextStyleUtils.applyFontStyle(co2Text, ThemeConfigProvider.getConfig().fontStyle.main_title)
        TextStyleUtils.applyImageStyle(co2Icon, ThemeConfigProvider.getConfig().imageStyle.img_important_icon)

        // 更新CO2值
        if (data.co2Concentration != -1) {
            // A warning needs both values to differ from -1 and the concentration to be at or
            // above the threshold. For example, 1200 with a threshold of 1000 gets the warning
            // styles, while 999 keeps the normal ones. The number is shown either way.
            if (data.co2WarningValue != -1) {
                if (data.co2Concentration >= data.co2WarningValue) {
                    // 警告状态
                    TextStyleUtils.applyFontStyle(co2Text, ThemeConfigProvider.getConfig().fontStyle.main_title_warning)
                    TextStyleUtils.applyImageStyle(co2Icon, ThemeConfigProvider.getConfig().imageStyle.img_alarm_icon)
                }
            }
            co2Text.setText(StringFormatter.withUnit(data.co2Concentration.toString(), "PPM"))
        } else {
            co2Text.setText(
                StringFormatter.withUnit(
                    "--",
                    "PPM"
                )
            )
        }

        // 获取温度单位 (0: 摄氏度, 其他: 华氏度)
        val temperatureUnit: String = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            // A null mHome also ends up here, because the safe call yields null and null == 0 is
            // false.
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        // 更新温度值
        if (data.displayTemperature == 5000.0f) {
            // 5000.0f is matched exactly and shown as "--" with the unit, with no rounding.
            temperatureText.setText(
                StringFormatter.withUnit(
                    "--",
                    temperatureUnit
                )
            )
        } else if (data.displayTemperature == 32767.0f) {
            // 32767.0f and -32768.0f print HH and LL with no temperature unit passed.
            temperatureText.setText(
                StringFormatter.withUnit(
                    "HH",
                    ""
                )
            )
        } else if (data.displayTemperature == -32768.0f) {
            temperatureText.setText(
                StringFormatter.withUnit(
                    "LL",
                    ""
                )
            )
        } else {
            // The BigDecimal is built from the float's string, not from the float itself, so the
            // printed decimal is what gets rounded. 1.15f prints as "1.15" and HALF_UP at one
            // digit gives "1.2". A BigDecimal built from the float's binary value would hold
            // 1.1499999… and round to "1.1".
            val temperature = BigDecimal(data.displayTemperature.toString())
                .setScale(1, RoundingMode.HALF_UP).toString()
            temperatureText.setText(
                StringFormatter.withUnit(
                    temperature,
                    temperatureUnit
                )
            )
        }

        // 更新湿度
        if (data.humidity != -1) {
            // Values above 100 are capped, so 105 shows "100%", while -1 falls to the "--%" branch
            // below.
            if (data.humidity > 100) {
                humidityText.setText(StringFormatter.withUnit("100", "%"))
            } else {
                humidityText.setText(
                    StringFormatter.withUnit(
                        data.humidity.toString(),
                        "%"
                    )
                )
            }
        } else {
            humidityText.setText(
                StringFormatter.withUnit(
                    "--",
                    "%"
                )
            )
        }
    }
}
