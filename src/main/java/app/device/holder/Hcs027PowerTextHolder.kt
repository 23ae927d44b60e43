/*
 * Shows a scaled power reading on the panel, reusing a color/temperature text layout. The value
 * goes into powerText, the localized power label into unitText, and the remaining view is hidden.
 * updateWorkState hides the base low-power and status text and shows the timer layout. It then
 * formats the value with its unit through StringFormatter.withUnit.
 */
package app.device.holder

import format.StringFormatter
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS027ARFHolderBuilder

import java.math.BigDecimal
import java.math.RoundingMode

class Hcs027PowerTextHolder(builder: HCS027ARFHolderBuilder, mContext: Context, view: View) :
    DevicePanelHolder(builder, mContext, view) {
    val rootLayout: LinearLayout = view.findViewById(R.id.linearLayout)
    val hiddenText: TextView = view.findViewById(R.id.tv_color_temp)
    val powerText: TextView = view.findViewById(R.id.tv_color)  //power
    val unitText: TextView = view.findViewById(R.id.tv_temp)    //POWER

    override fun bind(devicePanel: DevicePanel, isFocus: Boolean) {
        super.bind(devicePanel, isFocus)
        // Fonts are applied on each bind, while the text itself is written in updateWorkState.
        ViewUtils.applyLevel4SubInfoFont(unitText)
        ViewUtils.applyLevel5TitleFont(powerText)
    }

    override fun updateWorkState(devicePanel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        rootLayout.visibility = View.VISIBLE
        hiddenText.visibility = View.GONE
        powerText.visibility = View.VISIBLE
        unitText.visibility = View.VISIBLE
        unitText.text = LocaleText.getText(StringKey.DEVICE_POWER)

        // A raw value of -1 means no reading and produces -- with unit W.
        val power = if (devicePanel.power != -1.0f) {
            devicePanel.power.toDouble()
        } else {
            -1.0
        }
        val powerStr = if (power != -1.0) {
            var unit = "W"
            var scale = 0
            // Unit and decimal places depend on the magnitude
            val dividend = if (power >= 0.0 && power < 1000.0) {
                scale = 1
                1.0f
            } else if (power >= 1000.0 && power < 10000.0) {
                unit = "W"
                1.0f
            } else if (power >= 10000.0 && power < 100000.0) {
                unit = "kW"
                scale = 2
                1000.0f
            } else if (power >= 100000.0 && power < 1000000.0) {
                unit = "kW"
                scale = 1
                1000.0f
            } else if (power >= 1000000.0) {
                unit = "kW"
                1000.0f
            } else {
                unit = ""
                1.0f
            }
            // Rounding is HALF_UP through BigDecimal. The number and the unit are passed
            // separately, and StringFormatter.withUnit builds the final text.
            StringFormatter.withUnit(
                BigDecimal(power / dividend).setScale(scale, RoundingMode.HALF_UP).toString(),
                unit)
        } else StringFormatter.withUnit( "--", "W")
        powerText.text = powerStr
    }
}
