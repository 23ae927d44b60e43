/*
 * Renders the main-device card for one valve-timer model on top of the base builder, adding a D4G
 * signal logo, two water alarm icons and valve-timer card holders. bindAlarms first lets the base
 * set the battery icon, then chains its own icons through setVisibleIf, so the returned flag is
 * true when any of them is shown. usesHcsLayout is fixed to true and final, so every subclass gets
 * that layout too.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.device.holder.IconPanelHolder
import app.device.holder.ValveTimerHolder
import app.device.holder.WaterUsageHolder
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for HTV124LT: D4G signal logo plus water leak and
 * water shortage alarm icons.
 */
open class HTV124LTHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {


    override fun updateLogo(online: Boolean, mainDevice: DevicePanel, ivLogo: ImageView) {
        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            ivLogo.setImageResource(2131689606)
            return
        }
        // Online, the strength comes from mainRssi drawn on the D4G scale instead of the WiFi
        // scale of the base.
        ivLogo.setSignalStrength(mainDevice.mainRssi, com.lorrotor.ralnolix.bean.SignalType.D4G)
    }

    final override fun usesHcsLayout(): Boolean = true

    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        val v1 = inflater(getIconResId(viewType))
        return when (viewType) {
            1 -> ValveTimerHolder(this, ctx, v1)
            else -> WaterUsageHolder(this, ctx, v1)
        }
    }

    open fun hookExtraInfo(mainDevice: DevicePanel) {}


    open fun getNextPlanTime(mainDevice: DevicePanel): String? {
        // Returns null when no main device is found for the panel, because the lookup result is
        // used through a safe call.
        return ViewHelpers.findMainDevice(mainDevice, Business)?.getNextPlanTime(1)
    }

    override fun bindAlarms(
        mainDevice: DevicePanel,
        isActive: Boolean,
        holder: IconPanelHolder
    ): Boolean {
        var isAlarm = super.bindAlarms(mainDevice, isActive, holder)

        // Leak shows whether or not the device is active, but shortage needs it active; for
        // example leak true, shortage true and inactive gives the third icon visible, the fourth
        // gone and a result of true.
        isAlarm = setVisibleIf(holder.alarmIconThird, mainDevice.isWaterLeak, isAlarm)
        isAlarm = setVisibleIf(holder.alarmIconFourth, (isActive && mainDevice.isWaterShortage), isAlarm)

        return isAlarm
    }
}
