/*
 * Extends the HTV124LT card with a WiFi signal logo and a wider notion of activity that also
 * counts a dormant panel whose last status report is recent. isRecentlyActive feeds both isActive
 * and an extra signal-icon alarm, which is chained after the alarms of the parent builders. The
 * card holders and the next-plan lookup repeat the parent's behaviour, and the extra-info hook
 * stays empty.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.device.holder.ValveTimerHolder
import app.device.holder.IconPanelHolder
import app.device.holder.WaterUsageHolder
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for HTV143WRFE: WiFi signal logo; a dormant panel that
 * reported its status recently is still treated as active.
 */
class HTV143WRFEHolderBuilder(mContext: Context) : HTV124LTHolderBuilder(mContext) {

    companion object {
        /**
         * True for a dormant panel whose last sub-device status report,
         * corrected by the server time difference, is at most 7800 s old.
         */
        @JvmStatic
        fun isRecentlyActive(panel: DevicePanel): Boolean {
            // A panel that is not dormant is never recently active here; isActive still covers it
            // through isTakeOn.
            if (!panel.isDormant) return false
            val statusTimestamp = Business.getSubDeviceStatusTimestamp(panel.panelId.MID, 0)
            val nowMillis = System.currentTimeMillis()
            // The server time difference is multiplied by 1000, so it is taken in seconds and
            // added to local time before the report timestamp in milliseconds is subtracted; with
            // a difference of 0, a report 7,800,000 ms old gives 7800 and counts as recent, while
            // 7,801,000 ms gives 7801 and does not.
            val elapsedSeconds =
                (Business.apiTimeDiff * 1000 + nowMillis - statusTimestamp) / 1000
            return elapsedSeconds <= 7800L
        }
    }

    override fun updateLogo(online: Boolean, mainDevice: DevicePanel, ivLogo: ImageView) {
        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            ivLogo.setImageResource(2131689665)
            return
        }
        ivLogo.setSignalStrength(mainDevice.mainRssi, com.lorrotor.ralnolix.bean.SignalType.WIFI)
    }

    override fun isActive(mainDevice: DevicePanel): Boolean =
        mainDevice.isTakeOn || isRecentlyActive(mainDevice)

    override fun bindAlarms(
        mainDevice: DevicePanel,
        isActive: Boolean,
        holder: IconPanelHolder
    ): Boolean {
        val super1 = super.bindAlarms(mainDevice, isActive, holder)
        // The signal icon is shown while the panel is recently active, and the result stays true
        // if any parent alarm icon was already shown.
        return setVisibleIf(holder.signalIcon, isRecentlyActive(mainDevice), super1)
    }

    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        return when (viewType) {
            1 -> ValveTimerHolder(this, ctx, inflater(getIconResId(viewType)))
            else -> WaterUsageHolder(this, ctx, inflater(getIconResId(viewType)))
        }
    }

    override fun getNextPlanTime(mainDevice: DevicePanel): String? {
        return ViewHelpers.findMainDevice(mainDevice, Business)?.getNextPlanTime(1)
    }

    override fun hookExtraInfo(mainDevice: DevicePanel) {}
}
