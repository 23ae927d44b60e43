/*
 * Looks up every child view of a device row once, in the constructor. The properties are non-null
 * types, so an inflated layout missing any of these ids fails with an exception when the holder is
 * built rather than later during binding. Callers read the public properties directly and nothing
 * is cached beyond the view references.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R

class DeviceSummaryHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.device_icon)
    val titleView: TextView = view.findViewById(R.id.device_title)
    val subtitleView: TextView = view.findViewById(R.id.device_subtitle)
    val rowLayout: LinearLayout = view.findViewById(R.id.item_row)
    val topIcon: ImageView = view.findViewById(R.id.item_icon_top)
    val bottomIcon: ImageView = view.findViewById(R.id.item_icon_bottom)
    val leftIcon: ImageView = view.findViewById(R.id.item_icon_left)
    val rightIcon: ImageView = view.findViewById(R.id.item_icon_right)
    val statusIcon: ImageView = view.findViewById(R.id.item_status)
    val batteryIcon: ImageView = view.findViewById(R.id.item_battery)
    /**
     * Bound to the item_signal id.
     */
    val wifiIcon: ImageView = view.findViewById(R.id.item_signal)
    val powerIcon: ImageView = view.findViewById(R.id.item_power)
    val timerIcon: ImageView = view.findViewById(R.id.item_timer)
    val lockIcon: ImageView = view.findViewById(R.id.item_lock)
    val alertIcon: ImageView = view.findViewById(R.id.item_alert)
    val modeIcon: ImageView = view.findViewById(R.id.item_mode)
    val shareIcon: ImageView = view.findViewById(R.id.item_share)
}
