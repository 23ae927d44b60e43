/*
 * Creates the holders for HCS015ARFPlus panels and extends the base alarm binding in two ways. It
 * adds a freeze alarm on alarmIcon1 and, for sub devices with a positive poolModelCode, a battery
 * alarm on alarmIcon5 that also checks port 2. The freeze rule matches the other temperature
 * builders but always reads parameter 1 from the sub device. The battery icon's image and tint are
 * switched according to the bat values reported.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WarningBean
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.device.holder.ImageIconPanelHolder
import app.device.holder.TempHumidityDetailHolder
import app.device.holder.TempHumidityHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HCS015ARFPlusHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            TempHumidityHolder(this, context, function(getIconResId(viewType)))
        } else {
            TempHumidityDetailHolder(this, context, function(getIconResId(viewType)))
        }
    }

    override fun bindAlarms(panel: DevicePanel, enable: Boolean, holder: ImageIconPanelHolder): Boolean {
        val batExcMinor = holder.alarmIcon5
        val super_ = super.bindAlarms(panel, enable, holder)
        val findSubDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        var showFreeze = false
        if (enable) {
            // Reads parameter 1 whatever panel.port is. A missing sub device or parameter passes
            // an empty string instead of null.
            val warning = WarningBean.getWarningBeanByParam(findSubDevice?.getSensorDPWarningParam(1)?.let { it } ?: "")
            // Readings of 5000 and 32767 never raise the freeze alarm
            if (warning.isFreezeOn &&
                panel.displayTemperature != 5000.0f &&
                panel.displayTemperature != 32767.0f &&
                (panel.displayTemperature == -32768.0f
                        || panel.displayTemperature <= warning.displayFreezeTemp)
            ) {
                showFreeze = true
            }
        }
        // visible carries the accumulated result forward, starting from the superclass value and
        // passing through each setVisibleIf call.
        var visible = setVisibleIf(holder.alarmIcon1, showFreeze, super_)
        // Only sub devices with poolModelCode above 0 get the battery check; a null device or code
        // skips it. The icon shows when either port reports bat 3, or reports 2 while enable is
        // true. Example: bat 2 on this port, port 2 at 1 and enable false gives false.
        if (findSubDevice?.poolModelCode?.let { it > 0 } == true) {
            // Battery state of this port and of port 2
            visible = setVisibleIf(
                batExcMinor,
                panel.bat == 3 || enable && panel.bat == 2 || panel.getOtherPortBat(2) == 3 || enable && panel.getOtherPortBat(2) == 2,
                visible
            )
            // bat 3 on port 2 takes the alarm style regardless of enable. If only this port
            // reports 3, neither branch runs and the icon keeps its current image and tint.
            if (panel.getOtherPortBat(2) == 3) {
                UiConfigUtils.applyColorFilter(
                    batExcMinor,
                    UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
                )
                batExcMinor.setImageResource(2131689787)
            } else if (enable && panel.bat != 3 && panel.getOtherPortBat(2) == 2) {
                // bat 2 on port 2 gets the important style only when enable is true and this port
                // is not at 3.
                UiConfigUtils.applyColorFilter(
                    batExcMinor,
                    UiConfigHolder.getUiConfig().imageStyle.img_important_icon
                )
                batExcMinor.setImageResource(2131689746)
            }
        }
        return visible
    }
}
