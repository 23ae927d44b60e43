/*
 * Shows a water-flow device's usage for today in a sub-device row. refreshStatusDetail replaces
 * the online layout with the icon, value and caption views and styles them. It then writes today's
 * usage with a litre or gallon label, unless the battery value is 3.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS048BHolderBuilder

class WaterUsageHolder2(builder: HCS048BHolderBuilder, mContext: Context, view: View) :
    SubDeviceHolder(builder, mContext, view) {
    val layout: LinearLayout
    val iconView: ImageView
    val valueText: TextView
    val unitText: TextView

    init {
        layout = view.findViewById(R.id.layout_hidden2)
        iconView = view.findViewById(R.id.img_sensor_icon)
        valueText = view.findViewById(R.id.tv_status4)
        unitText = view.findViewById(R.id.tv_information4)
    }

    override fun refreshStatusDetail(panel: DevicePanel) {
        onlineLayout.visibility = View.GONE
        layoutHidden1.visibility = View.VISIBLE
        layout.visibility = View.VISIBLE
        iconView.visibility = View.VISIBLE
        unitText.visibility = View.VISIBLE
        iconView.setImageResource(2131689870)
        val fontLevel_4 = UiConfigHolder.uiConfig.fontStyle.level_4_title
        UiConfigUtils.applyFontStyle(
            valueText,
            fontLevel_4
        )
        UiConfigUtils.applyColorFilter(
            iconView,
            UiConfigHolder.uiConfig.imageStyle.img_important_icon
        )
        UiConfigUtils.applyFontStyle(
            unitText,
            UiConfigHolder.uiConfig.fontStyle.level_4_sub_information
        )
        unitText.text = LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE)
        val home = Business.mHome
        // volumeUnit 0 gives the litre label; a null home or any other value gives gallons. The
        // number itself is not converted.
        var unitStr =
            if ((home != null && home.volumeUnit == 0)) LocaleText.getText(StringKey.UNIT_CAPACITY_L) else LocaleText.getText(
                StringKey.UNIT_CAPACITY_GAL
            )
        // When bat is 3, valueText is not touched and keeps whatever text it held before, while
        // the layout, icon and caption are still refreshed.
        if (panel.bat != 3) {
            if (panel.todayWaterUsage == -1f) {
                valueText.text = "--$unitStr"
            } else {
                // The Float is printed with toString and no rounding, unlike the one-decimal
                // rounding used for temperatures.
                var textStr = panel.todayWaterUsage.toString()
                unitStr = "${textStr}${unitStr}"
                valueText.text = unitStr
            }
        }
    }
}
