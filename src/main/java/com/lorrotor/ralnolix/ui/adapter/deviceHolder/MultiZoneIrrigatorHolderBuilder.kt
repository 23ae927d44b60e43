/*
 * Builds the multi-zone irrigator card: irrigator plan holders for the two view types, and a zone
 * alarm icon added after the base battery alarm. The zone check reads sub-device 1 of the panel
 * for its enabled zones and detection switch, and a matching sub-device panel for the per-zone
 * not-detected flags.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.holder.IconPanelHolder
import app.device.holder.IrrigatorNextPlanHolder
import app.device.holder.IrrigatorPlanHolder
import app.device2.ProductModels
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for multi-zone irrigators. Besides the base alarms it
 * shows a zone alarm icon derived from the sub-device zone settings.
 */
class MultiZoneIrrigatorHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        val v1 = inflater(getIconResId(viewType))
        return when (viewType) {
            1 -> IrrigatorNextPlanHolder(this, ctx, v1)
            else -> IrrigatorPlanHolder(this, ctx, v1)
        }
    }

    override fun bindAlarms(
        mainDevice: DevicePanel,
        isActive: Boolean,
        holder: IconPanelHolder
    ): Boolean {
        var isAlarm = super.bindAlarms(mainDevice, isActive, holder)

        val subDevice = Business.getSubDevice(mainDevice.panelId.MID, 1)
        val subDevicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            mainDevice.panelId.MID,
            1, 1, 0
        )
        // When sub-device 1 is missing, the fifth alarm icon keeps whatever visibility it had and
        // only the base result is returned.
        if (subDevice != null) {
            // HIC1200W panels are checked over 12 channels and all other models over 8; the lists
            // read below are indexed up to this count.
            val channelCount =
                if (ProductModels.isHic1200WPanel(mainDevice.modelCode)) 12 else 8
            val is802ZoneEnable = subDevice.get801EnableZones(
                channelCount
            )
            val is802ZoneDetectEnable = subDevice.get801ZoneDetectEnable()
            var is802ZoneNotDetected: java.util.ArrayList<Boolean>? = null
            if (subDevicePanel != null) {
                is802ZoneNotDetected = subDevicePanel.getZoneNotDetected(channelCount)
            }
            // Without a sub-device panel, every flag defaults to false, so with detection on any
            // enabled zone raises the icon.
            if (is802ZoneNotDetected == null) {
                val tmp = arrayOfNulls<Boolean>(channelCount)
                for (i in 0 until channelCount) {
                    tmp[i] = false
                }
                is802ZoneNotDetected = java.util.ArrayList<Boolean>()
                is802ZoneNotDetected.addAll(tmp.requireNoNulls())
            }
            var isZoneNum = false
            // Example with 8 channels and detection on: zone 2 enabled with its not-detected flag
            // false sets isZoneNum and ends the loop; with detection off the loop never sets it.
            for (i in 0 until channelCount) {
                if (is802ZoneDetectEnable) {
                    if (is802ZoneEnable[i] && !is802ZoneNotDetected!![i]) {
                        isZoneNum = true
                        break
                    }
                }
            }

            isAlarm = setVisibleIf(holder.alarmIconFifth, isZoneNum, isAlarm)
        }

        return isAlarm
    }

}
