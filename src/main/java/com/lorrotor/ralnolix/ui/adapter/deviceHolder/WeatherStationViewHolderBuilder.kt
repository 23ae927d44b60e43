/*
 * Builds the weather-station rows for the device list and overlays a battery-driven status icon on
 * the base alarm icon. createViewHolder picks one of two holder classes by view type. bindAlarms
 * first lets the parent decide visibility, then looks up a sub-device panel for the same mid and
 * restyles the status icon from its bat value.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.IconPanelHolder
import app.device.holder.WeatherStationViewHolder
import app.device.holder.WeatherStationListHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel

class WeatherStationViewHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {

    override fun createViewHolder(viewType: Int, layoutInflater: (Int) -> View): ViewHolder {
        // View type 1 gets WeatherStationViewHolder and every other value gets
        // WeatherStationListHolder. Both inflate the layout that getIconResId returns for that
        // same type.
        return if (viewType == 1) {
            WeatherStationViewHolder(this, context, layoutInflater(getIconResId(viewType)))
        } else {
            WeatherStationListHolder(this, context, layoutInflater(getIconResId(viewType)))
        }
    }

    /**
     * The result comes from setVisibleIf, with the parent's visibility as its third argument. The
     * condition is true when the sub-device's bat is 3, or when bat is 2 and needStatus is set.
     */
    override fun bindAlarms(devicePanel: DevicePanel, needStatus: Boolean, holder: IconPanelHolder): Boolean {
        val ivStatus = holder.statusIcon
        val visible = super.bindAlarms(devicePanel, needStatus, holder)
        val mid = devicePanel.panelId.mid
        // If no sub-device panel is found for this mid, subDevice is null and both icon changes
        // below are skipped.
        val subDevice = Business.getSubDevicePanel(Business.deviceList, mid, 1, 1, 0)
        val shown = setVisibleIf(
            ivStatus,
            subDevice != null && subDevice.bat == 3 || needStatus && subDevice != null && subDevice.bat == 2,
            visible
        )
        // The bat 3 case returns early so that the bat 2 branch cannot overwrite its styling. For
        // example, bat 3 with needStatus false still gets the alarm filter and image.
        if (subDevice != null && subDevice.bat == 3) {
            UiConfigUtils.applyColorFilter(ivStatus, UiConfigHolder.uiConfig.imageStyle.img_alarm_icon)
            ivStatus.setImageResource(2131689787)
            return shown
        }
        // When bat is 2 and needStatus is false, the icon keeps whatever the parent bind set.
        if (needStatus && subDevice != null && subDevice.bat == 2) {
            UiConfigUtils.applyColorFilter(ivStatus, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
            ivStatus.setImageResource(2131689746)
        }
        return shown
    }
}
