package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.TELROVEXHolderBuilder

/**
 * Rain sensor card in the grid (view type 1). Binds as SubDeviceHolder does: name, online state, battery, alarms and room of its panel.
 */
class Hcs012RainfallHolder(builder: TELROVEXHolderBuilder, mContext: Context, view: View) : SubDeviceHolder(builder, mContext, view)
