package deviceholders

import android.content.Context
import android.view.View
import app.device.holder.SubDeviceHolder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS016ARFHolderBuilder

/**
 * Water leak sensor card in the grid (view type 1); the leak alarm icon comes from HCS016ARFHolderBuilder.bindAlarms. Binds as SubDeviceHolder does: name, online state, battery, alarms and room of its panel.
 */
class LeakHolder(builder: HCS016ARFHolderBuilder, mContext: Context, view: View) : SubDeviceHolder(builder, mContext, view)
