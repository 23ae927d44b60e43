package app.device.holder

import android.content.Context
import android.view.View
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.WeatherStationViewHolderBuilder

/**
 * Weather station card in the list; WeatherStationViewHolder is its grid card. Binds as SecondaryDeviceHolder does: name, online state, battery, alarms and room of its panel.
 */
class WeatherStationListHolder(builder: WeatherStationViewHolderBuilder, mContext: Context, view: View) : SecondaryDeviceHolder(builder, mContext, view)
