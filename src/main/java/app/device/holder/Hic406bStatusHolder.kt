package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HIC406BHolderBuilder

/**
 * HIC406B card in the grid (view type 1), the valve status card of its HTV103FRF family. Binds as Htv103frStatusHolder does: name, online state, battery, alarms and room of its panel.
 */
class Hic406bStatusHolder(builder: HIC406BHolderBuilder, mContext: Context, view: View) : Htv103frStatusHolder(builder, mContext, view)
