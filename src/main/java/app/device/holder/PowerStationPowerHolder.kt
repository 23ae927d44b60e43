/*
 * Full-size device card that shows the combined power of a power station's sensorHcs027Arf
 * sub-devices beside a title. bindExtraContent hides the online row and the power icon and shows
 * the first row and the power views. It then sums the power only while the sub-device panel at
 * address 1 is present and isTakeOn. The total is rounded and suffixed with W or kW, and "--W" is
 * shown otherwise. bindIcons sets the title to the unselected tag style and the value to the
 * level-4 title font.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import collections.CollectionUtils
import app.device2.ProductModels
import app.text2.applyLevel4TitleFont
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.PowerStationHolderBuilder
import java.math.BigDecimal
import java.math.RoundingMode

class PowerStationPowerHolder(
    builder: PowerStationHolderBuilder,
    context: Context, parent: View
) : DeviceCardHolder(builder, context, parent) {

    private val powerLayout: LinearLayout = parent.findViewById<LinearLayout>(R.id.layout_power)
    private val powerIcon = parent.findViewById<ImageView>(R.id.icon_power)
    private val powerValue = parent.findViewById<TextView>(R.id.text_detail1)
    private val powerTitle = parent.findViewById<TextView>(R.id.text_power_title)

    override fun bindIcons(panel: DevicePanel, offline: Boolean) {
        super.bindIcons(panel, offline)
        val fontStyle =
            UiConfigHolder.uiConfig.fontStyle.tag_column_unselected_state

        UiConfigUtils.applyFontStyle(powerTitle, fontStyle)
        powerValue.applyLevel4TitleFont()
    }

    override fun bindExtraContent(panel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        firstRowLayout.visibility = View.VISIBLE
        powerTitle.visibility = View.VISIBLE
        powerLayout.visibility = View.VISIBLE
        powerIcon.visibility = View.GONE

        powerTitle.text = LocaleText.getText(StringKey.DEVICE_POWER)

        // The sum starts at 0, so when no sensor contributes, the card reads "0.0W".
        var power = 0.0f
        val mainId = panel.panelId.mid
        val device = Business.getSubDevicePanel(Business.deviceList, mainId, 1, 1, 0)
        if (device != null && device.isTakeOn) {
            val mainDevice = Business.getMainDevice(mainId)
            val subDevices = mainDevice?.subDevices
            if (mainDevice != null && subDevices != null) {
                for (subDevice in subDevices) {
                    // Each matching sensor is looked up by its own address inside a one-element
                    // list holding the main device. Sensors whose panel is missing, not isTakeOn
                    // or reporting -1 are skipped.
                    if (subDevice.pcode == ProductModels.sensorHcs027Arf.pCode) {
                        val subDevicePanel2 = Business.getSubDevicePanel(
                            CollectionUtils.arrayListOf(
                                mainDevice
                            ), mainId, subDevice.addr, 1, 0
                        )
                        if (subDevicePanel2 != null && subDevicePanel2.isTakeOn && subDevicePanel2.power != -1.0f) {
                            power += subDevicePanel2.power
                        }
                    }
                }
            }
            val away: Int
            val s: String
            // Three values are chosen per range. For example, 999.95 gives "1000.0W", since
            // rounding can push the text past the range bound, while 56789 gives 56.789, shown as
            // "56.79kW".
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

                // This branch covers every total of at least 1,000,000, which is divided by 1000
                // and shown with no decimals. For example, 1,234,567 shows "1235kW".
                power >= 1000000.0f && power < 9999000.0f || power >= 9999000.0f -> {
                    away = 0
                    s = "kW"
                    1000.0f
                }

                else -> {
                    // Catches totals below zero, which are shown unscaled with no unit.
                    away = 0
                    s = ""
                    1.0f
                }
            }
            // The value and its unit are joined directly with no space, for example "12.35kW".
            val output = BigDecimal(power.toDouble() / divisor)
                .setScale(away, RoundingMode.HALF_UP)
                .toString() + s
            powerValue.text = output
        } else powerValue.text = "--" + "W"
    }
}
