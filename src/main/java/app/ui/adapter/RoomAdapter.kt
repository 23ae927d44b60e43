/*
 * Shows rooms as icon-and-label rows whose controls depend on two switches. displayMode picks
 * between a navigation layout (1) and a layout with a delete icon and a touch-handled badge (2),
 * and editMode shows or hides the edit controls. Clicks go to RoomItemClickListener, which reaches
 * the screen through roomFragment, so that field must be set before clicks do anything. Both
 * switches are read only while binding, so after changing them a notify call is needed before rows
 * update.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import app.text2.inflateView
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util3.setSafeClick
import app.plan.TouchActionListener

class RoomAdapter(
    @JvmField val context: Context,
    @JvmField var rooms: ArrayList<Room>,
    @JvmField var editMode: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField var roomFragment: RoomManagementFragment? = null
    /**
     * Only 1 and 2 are handled; any other value skips all visibility and listener setup, and a row
     * then keeps whatever state it had on its last bind.
     */
    @JvmField var displayMode = 1

    override fun getItemCount(): Int {
        return rooms.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only IconLabelHolder.
        with((holder as IconLabelHolder)) {
            val itemView = this.itemView
            val statusImage = this.statusImage
            val badgeImage = this.badgeImage
            val iconImage = this.iconImage
            labelText.text = rooms[position].roomName

            when (displayMode) {
                1 -> {
                    iconImage.visibility = View.GONE
                    badgeImage.visibility = View.GONE
                    if (editMode) {
                        statusImage.visibility = View.VISIBLE
                    } else {
                        statusImage.visibility = View.GONE
                    }
                    itemView.setSafeClick(RoomItemClickListener(this@RoomAdapter, this, 0))
                    // The mode 2 listeners are cleared because a recycled holder keeps whatever
                    // was set on its last bind.
                    iconImage.setOnClickListener(null)
                    badgeImage.setOnTouchListener(null)
                }
                2 -> {
                    if (editMode) {
                        iconImage.visibility = View.VISIBLE
                    } else {
                        iconImage.visibility = View.GONE
                    }
                    badgeImage.visibility = View.VISIBLE
                    statusImage.visibility = View.GONE
                    // Likewise the mode 1 row click is removed, so in this mode only the icon and
                    // the badge react.
                    itemView.setOnClickListener(null)
                    iconImage.setSafeClick(RoomItemClickListener(this@RoomAdapter, this, 1))
                    badgeImage.setOnTouchListener(TouchActionListener(this, this@RoomAdapter, 3))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = context.inflateView(R.layout.item_lable_icon, parent, false)
        val holder = IconLabelHolder(binding)

        // These views are assigned after construction, so the holder is usable only once these
        // four lines have run.
        holder.iconImage = binding.findViewById(R.id.iv)
        holder.labelText = binding.findViewById(R.id.label)
        holder.statusImage = binding.findViewById(R.id.iv_next_page)
        holder.badgeImage = binding.findViewById(R.id.drag)

        holder.labelText.apply {
            applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        }
        holder.statusImage.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        holder.badgeImage.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        holder.iconImage.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_alarm_icon)

        return holder
    }

    fun setRooms(rooms: ArrayList<Room>) {
        // The list is swapped by reference, not copied, and every row is rebound.
        this.rooms = rooms
        notifyDataSetChanged()
    }
}
