/*
 * Shows scanned Wi-Fi networks. init sorts the list it is given in place and keeps a copy in
 * wifiList, which every bind reads. Each row shows the SSID and signal strength, a lock for
 * encrypted networks, a check when something is stored for that SSID and a distinct font for
 * connectedSsid. A tap dispatches the row's network together with this adapter.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import click.ClickUtils
import app.dispatch9.ActionDispatcher
import app.react.ItemComparator
import app.util2.Preference
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.bean.setSignalStrength

class WifiListAdapter(
    val context: Context?,
    list: ArrayList<WIFIBean>,
    var connectedSsid: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var callback: ActionDispatcher? = null
    /**
     * This is a shallow copy, so later additions or removals in the caller's list do not change
     * the rows.
     */
    var wifiList: ArrayList<WIFIBean>

    init {
        // sortWith is stable, so after the second pass comparator 18 sets the order and comparator
        // 17 only breaks its ties.
        if (list.size > 1) list.sortWith(ItemComparator(17))
        if (list.size > 1) list.sortWith(ItemComparator(18))
        this.wifiList = list.clone() as ArrayList<WIFIBean>
    }

    override fun getItemCount(): Int {
        return wifiList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wifiHolder = holder as WifiViewHolder
        val divider = wifiHolder.divider
        val lockIcon = wifiHolder.lockIcon
        val checkIcon = wifiHolder.checkIcon
        val ssidText = wifiHolder.ssidText

        // The holder's current adapter position is used. -1 means there is none, and an index out
        // of range skips the bind and leaves the row as it was last bound.
        val index = wifiHolder.adapterPosition
        if (index != -1 && index < wifiList.size) {
            val wifi = wifiList[index]
            // "|" is the default when nothing is stored for this network
            val wifiInfo: String by Preference("wifi_" + wifi.ssid, "|")

            ssidText.setText(wifi.ssid)
            wifiHolder.signalIcon.setSignalStrength(wifi.strength, SignalType.WIFI)

            val encryptType = wifi.encryptType
            // A null encryptType counts as -1. Only values above 1 count as encrypted, so 0 and 1
            // show no lock.
            val encryptType2 = encryptType ?: -1
            val isEncrypted = encryptType2 > 1

            if (isEncrypted) {
                lockIcon.setVisibility(View.VISIBLE)
            } else {
                lockIcon.setVisibility(View.GONE)
            }

            // The check is hidden when nothing is stored, or when encryptType is known and not
            // above 1. With a stored entry, encryptType 0 hides the check but a null encryptType
            // shows it.
            if (wifiInfo == "|" || (wifi.encryptType != null && !isEncrypted)) {
                checkIcon.setVisibility(View.INVISIBLE)
            } else {
                checkIcon.setVisibility(View.VISIBLE)
            }

            if (connectedSsid == wifi.ssid) {
                UiConfigUtils.applyFontStyle(ssidText, UiConfigHolder.getUiConfig().fontStyle.text_information_t3)
            } else {
                ViewUtils.applyLevel4TitleFont(ssidText)
            }

            // The last row hides its divider so the list has no trailing line.
            if (index == wifiList.size - 1) {
                divider.setVisibility(View.INVISIBLE)
            } else {
                divider.setVisibility(View.VISIBLE)
            }

            // The check icon is tinted again on every bind, in addition to the tint set in
            // WifiViewHolder.
            UiConfigUtils.applyColorFilter(checkIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
            ClickUtils.setOnClick(wifiHolder.itemView, app.ble2.ActionDispatcher(15, this, wifi))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.list_item_wifi, parent, false)
        return WifiViewHolder(inflate)
    }
}
