/*
 * Draws the HWG040WRF signal logo with one special case; the rest of the card comes from the base
 * builder.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.widget.ImageView
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/**
 * Holder builder for HWG040WRF: an RSSI value of 1 shows a dedicated
 * icon in the important colour instead of the WiFi strength.
 */
class HWG040WRFHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {

    override fun updateLogo(online: Boolean, mainDevice: DevicePanel, ivLogo: ImageView) {
        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            ivLogo.setImageResource(2131689665)
            return
        }
        // This check reads rssi, not mainRssi: a value of exactly 1 replaces the strength bars
        // with a fixed image in the important colour, and any other value falls through to the
        // WiFi scale fed by mainRssi.
        if (mainDevice.rssi == 1) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_important_icon
            )
            ivLogo.setImageResource(2131690049)
            return
        }
        ivLogo.setSignalStrength(mainDevice.mainRssi, com.lorrotor.ralnolix.bean.SignalType.WIFI)
    }

}
