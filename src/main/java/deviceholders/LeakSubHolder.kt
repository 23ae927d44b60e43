package deviceholders

import android.content.Context
import android.view.View
import app.device.holder.DevicePanelHolder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS016ARFHolderBuilder

/**
 * Water leak sensor card in the list; the leak alarm icon comes from HCS016ARFHolderBuilder.bindAlarms. Binds as DevicePanelHolder does: name, online state, battery, alarms and room of its panel.
 */
class LeakSubHolder(builder: HCS016ARFHolderBuilder, mContext: Context, view: View) : DevicePanelHolder(builder, mContext, view)
