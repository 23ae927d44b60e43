/*
 * Creates the holders for HCS021FRF panels and adds a freeze alarm on alarmIcon1 after the base
 * alarms. The warning settings come from the sub device's soil warning parameter. The icon shows
 * when freeze warning is on and the displayed temperature is at or below the threshold, or is
 * exactly -32768.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import app.device.holder.Hcs021CompactHolder
import app.device.holder.Hcs021SensorHolder
import app.device.holder.ImageIconPanelHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS021FRFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    /**
     * viewType 1 gives a Hcs021SensorHolder and any other value a Hcs021CompactHolder.
     */
    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            Hcs021SensorHolder(this, context, function(getIconResId(viewType)))
        } else {
            Hcs021CompactHolder(this, context, function(getIconResId(viewType)))
        }
    }

    override fun bindAlarms(panel: DevicePanel, enable: Boolean, holder: ImageIconPanelHolder): Boolean {
        val super_ = super.bindAlarms(panel, enable, holder)
        val findSubDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        var showFreeze = false
        if (enable) {
            // The soil parameter takes no port, so every panel of the sub device shares one
            // setting. A missing device or parameter passes an empty string.
            val warning = WarningBean.getWarningBeanByParam(findSubDevice?.getSoilWarningParam()?.let { it } ?: "")
            // Readings of 5000 and 32767 never raise the freeze alarm
            if (warning.isFreezeOn &&
                panel.displayTemperature != 5000.0f &&
                panel.displayTemperature != 32767.0f &&
                (panel.displayTemperature == -32768.0f
                        || panel.displayTemperature <= warning.displayFreezeTemp)
            ) {
                // Example: with a threshold of 0.0, a reading of -1.0 sets the flag and 0.5 does
                // not.
                showFreeze = true
            }
        }
        // When enable is false, showFreeze stays false. The superclass result passes through
        // setVisibleIf to form the return value.
        return setVisibleIf(holder.alarmIcon1, showFreeze, super_)
    }
}
