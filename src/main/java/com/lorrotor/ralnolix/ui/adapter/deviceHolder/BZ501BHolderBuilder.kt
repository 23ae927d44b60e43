/*
 * Builds the two view holders for BZ501B panels and offers two lookups of next-plan values from
 * the panel's sub device. Both lookups find the sub device through GatewayHelper using Business
 * and the panel's mid, read port 0, and return null when no sub device is found.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.holder.BZ501BPanelHolder
import app.device.holder.LampTimerSubHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder

open class BZ501BHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    companion object {
        @JvmStatic
        fun getNextMWPlanMode(panel: DevicePanel): Int? {
            val findSubDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
            return if (findSubDevice != null) {
                findSubDevice.getPortNextMWPlanMode(0)
            } else null
        }
    }

    /**
     * viewType 1 gives a LampTimerSubHolder and any other value gives a BZ501BPanelHolder, each
     * wrapping the view that function builds from getIconResId(viewType). final stops subclasses
     * from changing this choice.
     */
    final override fun createViewHolder(viewType: Int, function: (Int) -> View): ViewHolder {
        return if (viewType == 1) {
            LampTimerSubHolder(this, context, function(getIconResId(viewType)))
        } else {
            BZ501BPanelHolder(this, context, function(getIconResId(viewType)))
        }
    }

    /**
     * Uses the same sub-device lookup as getNextMWPlanMode, but as an instance method that returns
     * the port 0 String, or null.
     */
    fun getNextMWPlanTime(panel: DevicePanel): String? {
        val findSubDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        return if (findSubDevice != null) {
            findSubDevice.getPortNextMWPlanTime(0)
        } else null
    }
}
