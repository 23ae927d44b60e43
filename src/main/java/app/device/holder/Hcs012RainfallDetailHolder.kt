package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.TELROVEXHolderBuilder

/**
 * Rain sensor card in the list. Binds as DevicePanelHolder does: name, online state, battery, alarms and room of its panel.
 */
class Hcs012RainfallDetailHolder(builder: TELROVEXHolderBuilder, mContext: Context, view: View) : DevicePanelHolder(builder, mContext, view)
