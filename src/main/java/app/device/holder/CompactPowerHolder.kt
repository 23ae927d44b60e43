/*
 * Shows the combined power of a power station's sensorHcs027Arf sub-devices in a compact card row.
 * bindExtraContent hides the alarm and status texts and reveals the compact power views. It then
 * checks the sub-device panel at address 1 of the main device. Only when that panel exists and
 * isTakeOn does it sum the matching sensors' power, scale the total to W or kW and show it.
 * Otherwise it shows "--" with W. bindIcons only adds fonts to the two power texts after the base
 * icons are bound.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import collections.CollectionUtils
import app.device2.ProductModels
import format.StringFormatter
import app.text2.applyLevel4SubInfoFont
import app.text2.applyLevel5TitleFont
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.PowerStationHolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

class PowerStationCompactHolder(
    builder: PowerStationHolderBuilder,
    context: Context,
    parent: View
) : SecondaryDeviceHolder(builder, context, parent) {
    private val compactPowerLayout: LinearLayout = parent.findViewById(R.id.layout_compact_power)
    private val compactHiddenText: TextView = parent.findViewById(R.id.text_compact_hidden)
    private val compactPowerValue: TextView = parent.findViewById(R.id.text_compact_power)
    private val compactPowerTitle: TextView = parent.findViewById(R.id.text_compact_power_title)

    override fun bindIcons(panel: DevicePanel, offline: Boolean) {
        super.bindIcons(panel, offline)
        compactPowerTitle.applyLevel4SubInfoFont()
        compactPowerValue.applyLevel5TitleFont()
    }

    override fun bindExtraContent(panel: DevicePanel) {
        alarmText.visibility = View.GONE
        statusText.visibility = View.GONE
        extraLayout.visibility = View.VISIBLE
        compactPowerLayout.visibility = View.VISIBLE
        compactHiddenText.visibility = View.GONE
        compactPowerValue.visibility = View.VISIBLE
        compactPowerTitle.visibility = View.VISIBLE

        compactPowerTitle.text = LocaleText.getText(StringKey.DEVICE_POWER)
        // The total starts at 0, so an online station with no counting sensor shows "0.0" W.
        var power = 0.0f
        val mainId = panel.panelId.mid
        val device = Business.getSubDevicePanel(Business.deviceList, mainId, 1, 1, 0)
        if (device != null && device.isTakeOn) {
            val mainDevice = Business.getMainDevice(mainId)
            val subDevices = mainDevice?.subDevices
            if (mainDevice != null && subDevices != null) {
                for (subDevice in subDevices) {
                    // Only sensorHcs027Arf sub-devices count. Each one's panel is looked up by its
                    // own address in a one-element list that holds only the main device.
                    if (subDevice.pcode == ProductModels.sensorHcs027Arf.pCode) {
                        val subDevicePanel2 = Business.getSubDevicePanel(
                            CollectionUtils.arrayListOf(
                                mainDevice
                            ), mainId, subDevice.addr, 1, 0
                        )
                        // A power of -1 is skipped, as are panels that are missing or not
                        // isTakeOn, so none of them changes the sum.
                        if (subDevicePanel2 != null && subDevicePanel2.isTakeOn && subDevicePanel2.power != -1.0f) {
                            power += subDevicePanel2.power
                        }
                    }
                }
            }
            val away: Int
            val s: String
            // Picks the decimals (away), the unit and the divisor. For example, 523.46 gives
            // "523.5" W, 4321.6 gives "4322" W, 12345 gives 12.345, shown as "12.35" kW, and
            // 234567 gives "234.6" kW.
            val divisor = when {
                power >= 0.0f && power < 1000.0f -> {
                    away = 1
                    s = "W"
                    1.0f
                }

                power >= 1000.0f && power < 10000.0f -> {
                    away = 0
                    s = "W"
                    1.0f
                }

                power >= 10000.0f && power < 100000.0f -> {
                    away = 2
                    s = "kW"
                    1000.0f
                }

                power >= 100000.0f && power < 1000000.0f -> {
                    away = 1
                    s = "kW"
                    1000.0f
                }

                // Together the two conditions mean any total of at least 1,000,000. For example,
                // 2,500,000 shows "2500" kW.
                power >= 1000000.0f && power < 9999000.0f || power >= 9999000.0f -> {
                    away = 0
                    s = "kW"
                    1000.0f
                }

                else -> {
                    // Reached only by a total that matches none of the ranges, such as a negative
                    // sum. It is shown unscaled, with no decimals and no unit.
                    away = 0
                    s = ""
                    1.0f
                }
            }
            // HALF_UP rounds ties away from zero at the chosen scale. The number and the unit go
            // to StringFormatter.pair separately.
            val output = BigDecimal(power.toDouble() / divisor)
                .setScale(away, RoundingMode.HALF_UP)
                .toString()
            compactPowerValue.text = StringFormatter.pair(output, s)
        } else compactPowerValue.text = StringFormatter.pair("--", "W")
    }
}
