/*
 * Holds the five views of a Wi-Fi row, found once by id. It tints the check and lock icons from
 * the UI config when the holder is built. WifiListAdapter sets their visibility, text and signal
 * image on each bind and tints the check icon again.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class WifiViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val checkIcon: ImageView
    val divider: View
    val lockIcon: ImageView
    val signalIcon: ImageView
    val ssidText: TextView

    init {
        signalIcon = rootView.findViewById<ImageView>(R.id.ivSignal)
        ssidText = rootView.findViewById<TextView>(R.id.tvSsid)
        checkIcon = rootView.findViewById<ImageView>(R.id.ivCheck)
        lockIcon = rootView.findViewById<ImageView>(R.id.ivLock)
        divider = rootView.findViewById<View>(R.id.divider)

        // The tint is taken from the config at construction, so only holders created later follow
        // a style change.
        UiConfigUtils.applyColorFilter(checkIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyColorFilter(lockIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
    }
}
