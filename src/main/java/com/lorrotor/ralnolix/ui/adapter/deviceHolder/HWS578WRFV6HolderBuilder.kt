/*
 * Builds the HWS578WRF V6 card, taking its WiFi signal from a string field and using thermo-hygro
 * holders for both view types.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.device.holder.ThermoHygroDetailHolder
import app.device.holder.ThermoHygroHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Holder builder for HWS578WRF V6.
 *
 * Signal uses `rssi2`, a string parsed to int and shown as WiFi strength;
 * an empty value counts as no signal.
 */
class HWS578WRFV6HolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {

    override fun updateLogo(online: Boolean, mainDevice: DevicePanel, ivLogo: ImageView) {
        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            ivLogo.setImageResource(2131689665)
            return
        }
        val rssi2Str = mainDevice.rssi2
        // An empty rssi2 becomes Int.MIN_VALUE, the lowest Int. Any other text must be a decimal
        // integer, or toInt throws NumberFormatException and the bind fails.
        val rssi = if (rssi2Str.isEmpty()) Int.MIN_VALUE else rssi2Str.toInt()
        ivLogo.setSignalStrength(rssi, com.lorrotor.ralnolix.bean.SignalType.WIFI)
    }

    override fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        val v1 = inflater(getIconResId(viewType))
        return when (viewType) {
            // viewType 1 gets ThermoHygroHolder and every other type the detail holder, both built
            // on the view inflated for getIconResId.
            1 -> ThermoHygroHolder(this, ctx, v1)
            else -> ThermoHygroDetailHolder(this, ctx, v1)
        }
    }

}
