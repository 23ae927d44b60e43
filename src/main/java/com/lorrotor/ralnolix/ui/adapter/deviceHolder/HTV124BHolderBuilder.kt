package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import com.lorrotor.ralnolix.bean.DevicePanel

/**
 * Holder builder for HTV124B; reuses the HTV103FRF cards.
 */
class HTV124BHolderBuilder(mContext: Context) : HTV103FRFHolderBuilder(mContext) {
    /**
     * HTV124B panels skip the checkTiDevice step inherited from HTV103FRFHolderBuilder.
     */
    override fun checkTiDevice(panel: DevicePanel) {
    }
}
