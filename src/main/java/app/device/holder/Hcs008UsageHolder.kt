package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS008FRFHolderBuilder

/**
 * HCS008FRF card in the list. Binds as DevicePanelHolder does: name, online state, battery, alarms and room of its panel.
 */
class Hcs008UsageHolder(builder: HCS008FRFHolderBuilder, mContext: Context, view: View) : DevicePanelHolder(builder, mContext, view)
