/*
 * Controls the logo and alarm icons of a main-device panel and picks its row holders. updateLogo
 * shows a fixed image when offline and a SignalType.D4G strength icon from mainRssi when online.
 * bindAlarms keeps the base class alarms and adds a fifth alarm icon. That icon lights when zone
 * detection is enabled and any of the 12 zones is both enabled and not flagged in
 * getZoneNotDetected. viewType 1 gets Hic1200WateringHolder; other values get
 * Hic1200ltPanelHolder.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.device.holder.Hic1200ltPanelHolder
import app.device.holder.Hic1200WateringHolder
import app.device.holder.IconPanelHolder
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength

class HIC1200LTHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {
    override fun updateLogo(isOnline: Boolean, panel: DevicePanel, ivLogo: ImageView) {
        if (!isOnline) {
            UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
            ivLogo.setImageResource(2131689606)
            return
        }
        ivLogo.setSignalStrength(panel.mainRssi, SignalType.D4G)
    }

    override fun bindAlarms(
        panel: DevicePanel,
        isOnline: Boolean,
        viewHolder: IconPanelHolder
    ): Boolean {
        var hasAlarms = super.bindAlarms(panel, isOnline, viewHolder)
        val device = ViewHelpers.findMainDevice(panel, Business)
        // Without a main device the fifth icon is left untouched and only the base alarms are
        // returned.
        if (device != null) {
            var hasZoneAlarm = false
            val enableZones = device.getEnableZones()
            val zoneDetectEnable = device.getZoneDetectEnable()
            // Both lists are indexed 0 to 11 below, so each must hold at least 12 entries.
            val zoneNotDetected: ArrayList<Boolean> = panel.getZoneNotDetected(12)
            for (i in 0..11) {
                // The loop stops at the first qualifying zone; with zoneDetectEnable false no zone
                // can raise the alarm.
                if (zoneDetectEnable && enableZones[i] && !zoneNotDetected[i]) {
                    hasZoneAlarm = true
                    break
                }
            }
            hasAlarms = setVisibleIf(viewHolder.alarmIconFifth, hasZoneAlarm, hasAlarms)
        }
        return hasAlarms
    }

    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return Hic1200WateringHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Hic1200ltPanelHolder(this, mContext, view)
        }
    }
}
