/*
 * Builds the two row holders for a sub-device panel and adds a tank-level alarm for one water-flow
 * sensor model. bindAlarms first lets the base class set its alarms. Then, for that model while
 * online, it reads the sub-device's custom water-flow parameters, computes the remaining tank
 * water through calcRemainingWaterTank, and shows a fourth alarm icon once that amount reaches the
 * warning level.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import app.device.holder.ImageIconPanelHolder
import app.device.holder.WaterTankHolder
import app.device.holder.WaterUsageHolder2
import app.device2.ProductModels
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WaterFlowCustomBean

class HCS048BHolderBuilder(mContext: Context) : SubViewHolderBuilder(mContext) {
    companion object {
        // Returns -1 when the usage counter is below the recorded baseline
        @JvmStatic
        fun calcRemainingWaterTank(panel: DevicePanel, paramBean: WaterFlowCustomBean): Float {
            if (paramBean.waterTankWater > 0f) {
                // The raw counter is divided by 10, so a raw value of -10 becomes -1, which the
                // next check treats as "no reading" and answers with the full initial amount.
                // Example: initial 100, baseline 50, raw counter 700 gives used 70 and remaining
                // 100 - (70 - 50) = 80.
                val usedWater = panel.originalTotalWaterUsage / 10f
                val waterTankInitVal = paramBean.waterTankWater
                val waterTankLastColumnVal = paramBean.totalWaterUsage

                if (usedWater == -1f) return waterTankInitVal
                if (usedWater < waterTankLastColumnVal) return -1f

                val remaining = waterTankInitVal - (usedWater - waterTankLastColumnVal)
                if (remaining > 0f) return remaining
            }
            // A waterTankWater of zero or less, or a computed remaining amount of zero or less,
            // both end here as 0.
            return 0f
        }
    }

    override fun bindAlarms(
        panel: DevicePanel,
        isOnline: Boolean,
        viewHolder: ImageIconPanelHolder
    ): Boolean {
        var hasAlarms = super.bindAlarms(panel, isOnline, viewHolder)
        if (panel.modelCode == ProductModels.sensorHcs048B.modelCode && isOnline) {
            val device = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
            val dp = WaterFlowCustomBean.getParamBean(device?.waterFlowCustomParam)
            val remaining = calcRemainingWaterTank(panel, dp)
            // The icon needs a real reading (not -1), a nonzero tank total and a positive warning
            // level. The running hasAlarms flag is handed to setVisibleIf and replaced by its
            // result.
            hasAlarms = setVisibleIf(viewHolder.alarmIcon4, remaining != -1f && dp.waterTankTotalWater != 0f && dp.waterTankWarning > 0f && remaining <= dp.waterTankWarning, hasAlarms)
        }
        return hasAlarms
    }

    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        // viewType 1 gets WaterUsageHolder2 and any other value gets WaterTankHolder; both receive
        // this builder and the view that inflateFunction returns for getIconResId(viewType).
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return WaterUsageHolder2(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return WaterTankHolder(this, mContext, view)
        }
    }
}
