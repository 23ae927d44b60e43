/*
 * Shows device panels in a RecyclerView. onCreateViewHolder inflates each row once, looks up its
 * views and applies the fixed font and status-icon tint. onBindViewHolder then sets the name and,
 * depending on mode, the type icon's tint and image, the visibility of the status icon and the
 * handlers attached to the row. Rows pick up a change to mode or panels only when they are bound
 * again.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import click.ClickUtils
import app.plan.TouchActionListener
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel

class PanelListAdapter(
    val context: Context?,
    var panels: ArrayList<DevicePanel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: HolderItemListener? = null
    /**
     * Only 1 and 2 set up the icon and the handlers. Any other value leaves a recycled holder as
     * it was last bound.
     */
    var mode = 1

    override fun getItemCount(): Int {
        return panels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from onCreateViewHolder below.
        val ch = holder as CompactViewHolder
        val divider = ch.divider
        val v = ch.itemView
        val statusIcon = ch.statusImage
        val typeIcon = ch.iconImage

        val panel = panels.get(position)
        val displayName = panel.getEventDisplayName(true)
        ch.labelText.setText(displayName)
        if (mode == 1) {
            UiConfigUtils.applyColorFilter(typeIcon, UiConfigHolder.getUiConfig().imageStyle.img_theme)
            typeIcon.setImageResource(R.mipmap.device_panel)
            statusIcon.setVisibility(View.INVISIBLE)
            ClickUtils.setOnClick(v, ItemClickAction(this, ch, 0))
            // Clearing the touch listener stops a recycled row that was bound in mode 2 from
            // keeping its status-icon handler.
            statusIcon.setOnTouchListener(null)
        } else if (mode == 2) {
            UiConfigUtils.applyColorFilter(typeIcon, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
            typeIcon.setImageResource(R.mipmap.device_panel_close)
            statusIcon.setVisibility(View.VISIBLE)
            ClickUtils.setOnClick(v, ItemClickAction(this, ch, 1))
            // The status icon gets a touch handler that holds the row holder and this adapter.
            statusIcon.setOnTouchListener(TouchActionListener(ch, this, 2))
        }
        // The first row hides its divider and every later row shows it. The null checks let the
        // row layout leave the divider out.
        if (position == 0) {
            if (divider != null) {
                divider.setVisibility(View.INVISIBLE)
            }
        } else if (divider != null) {
            divider.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = ViewUtils.inflateView(context!!, R.layout.list_item_device_panel_arrow_dot, parent, false, "inflate(...)")
        val ch = CompactViewHolder(v)
        // The views are assigned after construction, so CompactViewHolder keeps them as fields
        // that can be set later.
        ch.iconImage = v.findViewById<ImageView>(R.id.ivIcon)
        ch.labelText = v.findViewById<TextView>(R.id.tvTitle)
        ch.statusImage = v.findViewById<ImageView>(R.id.ivStatus)
        ch.divider = v.findViewById<View>(R.id.divider)

        // The font and the status tint never change, so they are applied once per holder. The
        // type-icon tint depends on mode and is set on each bind.
        UiConfigUtils.applyFontStyle(ch.labelText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(ch.statusImage, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)

        return ch
    }
}
