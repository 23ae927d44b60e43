/*
 * Creates the holders for HCS014ARF panels and adds a freeze alarm on alarmIcon1 to the base alarm
 * binding. bindAlarms first lets the superclass bind its alarms. It then reads warning settings
 * from the main device or the sub device, depending on what Business reports for the main model.
 * It shows the icon when the freeze warning is on and the displayed temperature is at or below the
 * freeze threshold.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import app.device.holder.ImageIconPanelHolder
import app.device.holder.ThermoHygroHolder2
import app.device.holder.ThermoHygroSubHolder
import app.gateway.ViewHelpers
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS014ARFHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    /**
     * viewType 1 gives a ThermoHygroHolder2 and any other value a ThermoHygroSubHolder.
     */
    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            ThermoHygroHolder2(this, context, function(getIconResId(viewType)))
        } else {
            ThermoHygroSubHolder(this, context, function(getIconResId(viewType)))
        }
    }

    override fun bindAlarms(panel: DevicePanel, enable: Boolean, holder: ImageIconPanelHolder): Boolean {
        // The superclass binds first, and its result is combined with this icon's flag at the end.
        val super_ = super.bindAlarms(panel, enable, holder)
        val business = Business
        val findMainDevice = ViewHelpers.findMainDevice(panel, business)
        val findSubDevice = GatewayHelper.findSubDevice(panel, business, panel.panelId.mid)
        var show = false
        if (enable) {
            // If no main device is found, null is passed as the model code, and the branch chosen
            // depends on what isNoSubGateWay returns for null.
            val noSubGateWay = business.isNoSubGateWay(findMainDevice?.modelCode)
            val warning = if (noSubGateWay) {
                // The main device's parameter is read for this panel's port. A missing device or
                // parameter passes an empty string instead of null.
                WarningBean.getWarningBeanByParam(findMainDevice?.getSensorDPWarningParam(panel.port)?.let { it } ?: "")
            } else {
                WarningBean.getWarningBeanByParam(findSubDevice?.getWeatherSensorWarningParam(panel.port)?.let { it } ?: "")
            }
            // Readings of 5000 and 32767 never raise the freeze alarm
            if (warning.isFreezeOn &&
                panel.displayTemperature != 5000.0f &&
                panel.displayTemperature != 32767.0f &&
                (panel.displayTemperature == -32768.0f
                        || panel.displayTemperature <= warning.displayFreezeTemp)
            ) {
                // Example: with a threshold of 2.0, a reading of 1.5 shows the alarm and 3.0 does
                // not. A reading of exactly -32768 shows it whatever the threshold is.
                show = true
            }
        }
        // show stays false when enable is false, so the icon then depends only on the flag. The
        // superclass result goes through setVisibleIf, and its return value is this method's
        // result.
        return setVisibleIf(holder.alarmIcon1, show, super_)
    }
}
