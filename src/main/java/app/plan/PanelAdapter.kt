/*
 * Binds DevicePanel entries to PanelViewHolder rows, loading each panel's model image with Glide
 * and setting its display name. The mode value decides the row controls: unselected rows show an
 * add button, while selected rows show a remove button plus a handle whose touch listener reports
 * the holder to listener. Taps on the primary button go through ItemClickHandler to
 * listener.onItemClick with the bound position.
 */
package app.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.util2.GlobalModelUtils

import app.util3.ViewUtils

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * Adapter for a list of device panels.
 */
class PanelAdapter(
    val context: Context,
    var panels: ArrayList<DevicePanel>,
    val mode: PanelListType,
    val showControls: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Optional listener for item actions. */
    var listener: PlanItemListener? = null

    override fun getItemCount(): Int = panels.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because onCreateViewHolder only creates PanelViewHolder.
        val holder = viewHolder as PanelViewHolder
        val imageView = holder.secondaryButton
        val imageView2 = holder.primaryButton
        val panel = panels[i]
        // When no model matches, model is null and Glide gets a null source, which leaves the
        // wh_device placeholder in the icon.
        val model = GlobalModelUtils.findAndBindModelCode(panel.modelCode)
        Glide.with(context).load(model?.realImage)
            .placeholder(R.drawable.wh_device)
            .into(holder.icon)
        holder.nameText.setText(panel.getEventDisplayName(true))
        // TYPE_UNSELECT rows get an add button; TYPE_SELECTED rows get a remove button and a drag
        // handle.
        when (mode) {
            PanelListType.TYPE_UNSELECT -> {
                imageView2.setImageResource(R.drawable.icon_have_add_circle)
                imageView.setVisibility(View.GONE)
                // A false showControls uses INVISIBLE rather than GONE, so the button keeps its
                // space in the row while hidden.
                if (!showControls) {
                    imageView2.setVisibility(View.INVISIBLE)
                } else {
                    imageView2.setVisibility(View.VISIBLE)
                }
                // The handler keeps position i as captured at bind time until the row is bound
                // again.
                ViewUtils.setClickListener(imageView2, ItemClickHandler(this, i, 1))
            }

            PanelListType.TYPE_SELECTED -> {
                imageView2.setImageResource(R.drawable.icon_signout_btn)
                imageView.setVisibility(View.VISIBLE)
                ViewUtils.setClickListener(imageView2, ItemClickHandler(this, i, 0))
                // The kind 0 touch listener calls listener.onPlanSelected on ACTION_DOWN only
                // while this handle is visible, so hiding it through showControls also stops that
                // call.
                imageView.setOnTouchListener(TouchActionListener(holder, this,0))
                if (!showControls) {
                    imageView2.setVisibility(View.INVISIBLE)
                    imageView.setVisibility(View.INVISIBLE)
                } else {
                    imageView2.setVisibility(View.VISIBLE)
                    imageView.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return PanelViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_panel, viewGroup, false)
        )
    }
}
