/*
 * Reuses HTV103FRFHolderBuilder's final leak and shortage alarms for another sub-device model.
 * checkTiDevice is made a no-op, and the next plan time comes from get406NextPlan on the
 * sub-device. viewType 1 gets Hic406bStatusHolder and other values get Htv103frDetailHolder.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.Hic406bStatusHolder
import app.device.holder.Htv103frDetailHolder
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel

class HIC406BHolderBuilder(mContext: Context) : HTV103FRFHolderBuilder(mContext) {
    override fun checkTiDevice(panel: DevicePanel) {}

    override fun getNextPlanTime(panel: DevicePanel): String? {
        val device = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        // A missing sub-device gives a null plan time.
        return device?.get406NextPlan()
    }

    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return Hic406bStatusHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return Htv103frDetailHolder(this, mContext, view)
        }
    }
}
