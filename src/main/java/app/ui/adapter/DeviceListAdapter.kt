/*
 * Shows devices in a RecyclerView. In mode 2, a copy of the first device with pCode 0 is put in
 * front as an action row; mode 1 shows the devices alone. buildList derives items from the
 * caller's list, can drop mode to 1 when that list is empty, and reports each mode change to
 * cameraWrapper. getItemViewType splits rows by pCode, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it and attaches click dispatchers.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ralnolix.callbacks.CallbackDispatcher
import app.camera.wrapper.CameraWrapper
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.bumptech.glide.Glide
import display.DensityUtils
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder

class DeviceListAdapter(val context : Context, list: ArrayList<DeviceModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var cameraWrapper: CameraWrapper? = null

    /**
     * 2 puts the action row in front and 1 does not; buildList reads and may change it, so it must
     * be set before items is built.
     */
    var mode = 2
    /**
     * One swipe action is shared by every device row: it needs at least 22dp of swipe, has a
     * background colored from the alarm icon style, and gets its icon in init.
     */
    private val iconDrawer = ActionBuilder().apply {
        swipeDirectionMinSize(DensityUtils.dpToPx(context, 22))
        backgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb)
    }

    private var selectedPosition: Int

    init {
        val drawable = context.getDrawable(R.drawable.ic_play_48)
        // mutate gives this adapter its own drawable state, so the tint does not reach other users
        // of ic_play_48.
        val mutableDrawable = drawable?.mutate()
        val colorFilter = PorterDuffColorFilter(context.getColor(R.color.backgroundSecondary), PorterDuff.Mode.SRC_IN)

        selectedPosition = -1
        mutableDrawable?.setColorFilter(colorFilter)
        iconDrawer.icon(mutableDrawable)
    }
    /**
     * This is initialized after init, while mode is 2 and cameraWrapper is still null, so a switch
     * to mode 1 during construction is not reported.
     */
    var items = buildList(list)
    /**
     * Example: with mode 2, updateData(2, empty) leaves mode alone here, then buildList sets it to
     * 1 and reports 1.
     */
    fun updateData(state:Int,list: ArrayList<DeviceModel>){
        if (mode != state){
            mode = state
            cameraWrapper?.setSearchState(mode)
        }
        items = buildList(list)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Any entry with pCode 0, including the copy put in front, renders as the action row (type
        // 1).
        if (item.pCode == 0) {
            return 1
        }
        return 2

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ActionViewHolder) {
            holder.title.setText(LocaleText.getText(StringKey.COMMON_HISTORY))
            ViewUtils.setOnClick(holder.actionButton, ActionDispatcher(this, 18))
            return
        }

        val deviceHolder = holder as DistributionViewHolder
        val icon = deviceHolder.icon
        val title = deviceHolder.title
        val distributionName = item.distributionName
        // Falls back to displayModel when distributionName is null or empty.
        title.setText(if (distributionName != null && distributionName.length > 0) item.distributionName else item.displayModel)
        if (context != null && icon.context != null) {
            Glide.with(context).checkLoad(item.realImage).placeholder(R.drawable.ic_default_device).into(icon)
        }

        // Only the last row hides its divider.
        if (position == items.size - 1) {
            deviceHolder.divider.visibility = View.INVISIBLE
        } else {
            deviceHolder.divider.visibility = View.VISIBLE
        }
        ViewUtils.setOnClick(deviceHolder.itemView, CallbackDispatcher(this, position, item, 17))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if(viewType==1) {
            val view = inflater.inflate(R.layout.item_device_step3_action, parent, false)
            return ActionViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_device_step3, parent, false)
        val viewHolder = DistributionViewHolder(view)
        viewHolder.addSwipeAction(iconDrawer.build())
        return viewHolder
    }


    private fun buildList(list: ArrayList<DeviceModel>): ArrayList<DeviceModel> {
        // Cloning keeps the insert out of the caller's list; the clone is shallow, so entries are
        // shared. Example: [A, B] in mode 2 becomes [A0, A, B], where A0 is A with pCode 0, giving
        // three rows.
        val tmpList = list.clone() as ArrayList<DeviceModel>
        when (mode) {
            2 -> {
                if (tmpList.isNotEmpty()) {
                    // 在首位插入操作行
                    val unbonded = tmpList[0].copy(pCode = 0)
                    tmpList.add(0, unbonded)
                }else{

                    mode = 1
                    cameraWrapper?.setSearchState(mode)

                }
            }
        }
        return tmpList


    }
}
