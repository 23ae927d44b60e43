/*
 * Shows a rain sensor's state in a device panel card. updateWorkState, overriding
 * DevicePanelHolder, hides the base low-power and status texts, shows the summary row, and fills
 * statusText5 with a raining or no-rainfall label in the level-1 title font.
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

class RainDetailHolder(builder: HCS044FRFHolderBuilder, mContext: Context, view: View) :
    DevicePanelHolder(builder, mContext, view) {
    val summaryLayout: LinearLayout = view.findViewById(R.id.layout_status_summary)
    val hintText: TextView = view.findViewById(R.id.tv_status_hint)
    val statusText5: TextView = view.findViewById(R.id.tv_status5)
    val footerText: TextView = view.findViewById(R.id.tv_our_information)

    override fun updateWorkState(panel: DevicePanel) {
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        summaryLayout.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the hint and footer holding their space in the layout
        // while they stay blank.
        hintText.visibility = View.INVISIBLE
        footerText.visibility = View.INVISIBLE
        statusText5.visibility = View.VISIBLE

        UiConfigUtils.applyFontStyle(
            statusText5,
            UiConfigHolder.uiConfig.fontStyle.level_1_title
        )
        // Only detectedRain == 1 counts as raining; 0 or any other value gives the no-rainfall
        // text.
        statusText5.text =
            if ((panel.detectedRain == 1)) LocaleText.getText(StringKey.STATUS_RAINNING) else LocaleText.getText(
                StringKey.STATUS_NO_RAINFALL
            )
    }
}
