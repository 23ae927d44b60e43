/*
 * Shows a rain sensor's state in a sub-device row. refreshStatusDetail, overriding
 * SubDeviceHolder, swaps the online layout for layoutHidden3 and writes a raining or no-rainfall
 * label into rainText in the level-4 title font.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS044FRFHolderBuilder

class RainStatusHolder(builder: HCS044FRFHolderBuilder, mContext: Context, view: View) :
    SubDeviceHolder(builder, mContext, view) {
    val rainLayout: LinearLayout
    val rainText: TextView

    init {
        rainLayout = view.findViewById(R.id.layout_hidden1)
        rainText = view.findViewById(R.id.tv_status_summary2)
    }

    override fun refreshStatusDetail(panel: DevicePanel) {
        // Hiding onlineLayout and showing layoutHidden3 replaces the row's usual content with the
        // rain text.
        onlineLayout.visibility = View.GONE
        layoutHidden3.visibility = View.VISIBLE
        rainText.visibility = View.VISIBLE
        rainLayout.visibility = View.GONE
        UiConfigUtils.applyFontStyle(
            rainText,
            UiConfigHolder.uiConfig.fontStyle.level_4_title
        )
        // detectedRain == 1 means raining; every other value, including 0, shows the no-rainfall
        // text.
        rainText.setText(if ((panel.detectedRain == 1)) LocaleText.getText(StringKey.STATUS_RAINNING) else LocaleText.getText(
            StringKey.STATUS_NO_RAINFALL
        ))
    }
}
