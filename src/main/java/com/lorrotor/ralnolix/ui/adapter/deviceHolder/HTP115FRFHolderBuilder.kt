/*
 * Keeps all HTV103FRFHolderBuilder behaviour except checkTiDevice, which does nothing here.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import com.lorrotor.ralnolix.bean.DevicePanel

class HTP115FRFHolderBuilder(mContext: Context) : HTV103FRFHolderBuilder(mContext) {
    override fun checkTiDevice(panel: DevicePanel) {}
}
