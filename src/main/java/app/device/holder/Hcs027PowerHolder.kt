/*
 * Shows a power reading for an HCS027-family sub-device in the list item's status area. It reuses
 * the humidity views, hides the icon and puts a localized power tag next to the value.
 * refreshStatusDetail scales the raw watt value to W or kW, with the number of decimals set by its
 * size.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.StyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS027ARFHolderBuilder

import java.math.BigDecimal
import java.math.RoundingMode

class Hcs027PowerHolder(builder: HCS027ARFHolderBuilder, mContext: Context, view: View) :
    SubDeviceHolder(builder, mContext, view) {
    val rootLayout: LinearLayout = view.findViewById(R.id.layout_status)
    val iconView: ImageView = view.findViewById(R.id.img_humidity)
    val powerText: TextView = view.findViewById(R.id.text_humidity) //power
    val tagText: TextView = view.findViewById(R.id.tv_tag); //POWER

    /**
     * Styles the tag and value text on each bind; their content is written later in
     * refreshStatusDetail.
     */
    override fun bind(devicePanel: DevicePanel, isFocus: Boolean) {
        super.bind(devicePanel, isFocus)
        val tagLevelDesc = UiConfigHolder.getUiConfig().fontStyle.tag_column_unselected_state
        StyleUtils.applyTextStyle(tagText, tagLevelDesc)
        ViewUtils.applyLevel4TitleFont(powerText);
    }

    override fun refreshStatusDetail(devicePanel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE
        tagText.visibility = View.VISIBLE
        rootLayout.visibility = View.VISIBLE
        iconView.visibility = View.GONE;
        tagText.text = LocaleText.getText(StringKey.DEVICE_POWER);

        // -1 marks a missing reading, which ends up as --W.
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
            "${BigDecimal(power / dividend).setScale(scale, RoundingMode.HALF_UP).toString()}${unit}"
        } else "--W"
        powerText.text = powerStr
    }
}
