package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS008FRFHolderBuilder

/**
 * HCS008FRF card in the grid (view type 1). Binds as SubDeviceHolder does: name, online state, battery, alarms and room of its panel.
 */
class Hcs008TodayUsageHolder(builder: HCS008FRFHolderBuilder, mContext: Context, view: View) : SubDeviceHolder(builder, mContext, view)
