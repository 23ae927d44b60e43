/*
 * Adjusts HTV124LTHolderBuilder for a model whose panels can be dormant: a dormant device still
 * counts as active for a while after its last status report. isRecentlyOnline computes that
 * window. It feeds both isActive and bindAlarms, and bindAlarms shows signalIcon while the window
 * holds. The logo and next-plan lookup follow the same pattern as HTP149WHolderBuilder, but with
 * getPumpNextPlanTime2.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.widget.ImageView
import app.device.holder.IconPanelHolder
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength

class HTP159WHolderBuilder(mContext: Context) : HTV124LTHolderBuilder(mContext) {
    companion object {
        // A dormant device counts as recently online for 7800 s after its last status update
        @JvmStatic
        fun isRecentlyOnline(panel: DevicePanel): Boolean {
            if (panel.isDormant) {
                val deviceStatusTimestamp = Business.getSubDeviceStatusTimestamp(panel.panelId.mid, 0)
                // Elapsed time is measured against the device clock shifted by apiTimeDiff
                // seconds. Integer division means 7800.999 s still passes. Example: a status 7200
                // s old is within the limit, while one 7801 s old is not.
                val elapsedMillis = System.currentTimeMillis() +
                        (Business.apiTimeDiff * 1000) - deviceStatusTimestamp
                if (elapsedMillis / 1000 <= 7800) {
                    return true
                }
            }
            return false
        }
    }

    override fun updateLogo(isOnline: Boolean, panel: DevicePanel, ivLogo: ImageView) {
        if (!isOnline) {
            UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
            ivLogo.setImageResource(2131689665)
        } else {
            ivLogo.setSignalStrength(panel.mainRssi, SignalType.WIFI)
        }
    }

    override fun isActive(panel: DevicePanel): Boolean {
        val takeOn = panel.isTakeOn
        // A taken-on panel is always active; otherwise the recent-online window decides.
        return if (!takeOn) isRecentlyOnline(panel) else takeOn
    }

    override fun bindAlarms(
        panel: DevicePanel,
        isOnline: Boolean,
        viewHolder: IconPanelHolder
    ): Boolean {
        val hasAlarms = super.bindAlarms(panel, isOnline, viewHolder)
        return setVisibleIf(
            viewHolder.signalIcon,
            isRecentlyOnline(panel),
            hasAlarms
        )
    }

    override fun getNextPlanTime(panel: DevicePanel): String? {
        // Returns null without a main device.
        return ViewHelpers.findMainDevice(panel, Business)?.getPumpNextPlanTime2(1)
    }

    override fun hookExtraInfo(panel: DevicePanel) {}
}
