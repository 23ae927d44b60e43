/*
 * Adjusts HTV124LTHolderBuilder for another model. The logo shows a fixed image when offline and
 * Wi-Fi strength from mainRssi when online. The next plan time comes from the main device's
 * getPumpNextPlanTime(1), and hookExtraInfo is emptied.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.widget.ImageView
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength

class HTP149WHolderBuilder(mContext: Context) : HTV124LTHolderBuilder(mContext) {
    override fun updateLogo(isOnline: Boolean, panel: DevicePanel, ivLogo: ImageView) {
        if (!isOnline) {
            UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
            ivLogo.setImageResource(2131689665)
        } else {
            ivLogo.setSignalStrength(panel.mainRssi, SignalType.WIFI)
        }
    }

    override fun getNextPlanTime(panel: DevicePanel): String? {
        // Returns null when no main device is found.
        return ViewHelpers.findMainDevice(panel, Business)?.getPumpNextPlanTime(1)
    }

    override fun hookExtraInfo(panel: DevicePanel) {}
}
