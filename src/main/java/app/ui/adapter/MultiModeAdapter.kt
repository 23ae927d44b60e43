/*
 * Serves three row kinds from one adapter, chosen by mode at construction. Mode 0 lists
 * DeviceSummary entries with a selection mark, mode 1 lists ShareDeviceBean shares resolved
 * against all device beans, and other modes list UrlData entries grouped into first and follow-up
 * rows. items holds the element type the mode expects, and each method casts to it, so a list of
 * the wrong type fails with ClassCastException at bind. extra holds the selected ids in mode 0 and
 * the device beans in mode 1; selectedData holds the UrlData to highlight.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device2.ProductModels
import app.device4.DeviceSummary
import app.plan.ActionHandler
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.bean.UrlData
import com.bumptech.glide.Glide

class MultiModeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: 设备分享, 1: 房间权限, 其他: UrlData 列表
    private val mode : Int
    /**
     * It is nullable, yet every bind that loads images or reads colors dereferences it with !!.
     */
    private val context : Context?
    var items : ArrayList<*>

    //额外数据
    var extra : Any? = null
    /**
     * Its mid, addr, port.port and port.type mark the highlighted row; bind and findSelectedIndex
     * cast it, so it must be a UrlData in those modes.
     */
    var selectedData: Any? = null

    /**
     * Always mode 2; extra stays null, which mode 2 never reads.
     */
    constructor(context: Context?, list: ArrayList<*>, selectData: UrlData) : super() {
        this.mode = 2
        this.context = context
        this.items = list
        this.selectedData = selectData
    }

    /**
     * items must be non-null. Mode 1 stores the result of Business.getAllDeviceBeans() in extra,
     * and any other mode starts with an empty list.
     */
    constructor(context: Context?, items: ArrayList<*>?, mode: Int) : super() {
        this.mode = mode
        this.context = context
        this.items = items!!
        when (mode) {
            1 -> extra = Business.getAllDeviceBeans()
            else -> extra = ArrayList<Any?>()
        }
    }

    override fun getItemCount(): Int {
        when (mode) {
            0 -> {
                return items.size
            }
            1 -> {
                return items.size
            }
            else -> {
                return items.size
            }
        }
    }

    /**
     * In mode 2 the position serves as the id; other modes use RecyclerView.Adapter's default.
     */
    override fun getItemId(position: Int): Long {
        when (mode) {
            2 -> return position.toLong()
            else -> return super.getItemId(position)
        }

    }

    override fun getItemViewType(position: Int): Int {
        when (mode) {
            2 -> {
                // 与上一项同组时返回 1，组内首行返回 0
                if (position <= 0) {
                    return 0
                }
                val now = items[position] as UrlData
                val prev = items[position - 1] as UrlData
                // Only the current row's mid picks the rule. Rows under the three listed switch
                // models start a new group when port.port changes, and all other rows when addr
                // changes. Example: addrs X, X, Y give types 0, 1, 0.
                val mainDevice = Business.getMainDevice(now.mid)
                if (mainDevice?.modelCode == ProductModels.switchHws578WrfV6.modelCode ||
                    mainDevice?.modelCode == ProductModels.switchHws616Wrf.modelCode ||
                    mainDevice?.modelCode == ProductModels.switchHws619WrfV3.modelCode
                ) {
                    if (now.port.port != prev.port.port) return 0
                } else if (now.addr != prev.addr) {
                    return 0
                }
                return 1
            }
            else -> {
                return super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // A mode 0 row shows the cached model's image or the default, the name or
                // modelName when the name is empty, and a selected status when extra holds its
                // fullId.
                val dev = holder as ShareDeviceViewHolder
                val status = dev.statusIcon
                val icon = dev.icon
                val divider = dev.divider
                val container = dev.container
                val item = items[position] as DeviceSummary
                val model = GlobalModelCache.getDeviceModel(item.modelCode)
                if (model != null) {
                    Glide.with(context!!).checkLoad(model.realImage).placeholder(R.drawable.ic_default_device).into(icon)
                }else{
                    icon.setImageResource(R.drawable.ic_default_device)
                }

                val title = dev.title
                title.setText(if (item.name.length == 0) item.modelName else item.name)
                status.setSelected((extra as ArrayList<String>).any { it == item.fullId })
                ViewUtils.setOnClick(dev.itemView, ActionHandler(this, item, dev, 2))


                //设置container和divider
                if (items.size == 1) {
                    container.setBackgroundResource(R.drawable.cell_round_black_bg)
                    divider.setVisibility(View.GONE)
                } else {
                    if (position == 0) {
                        container.setBackgroundResource(R.drawable.cell_top_black_bg)
                        divider.setVisibility(View.VISIBLE)
                    } else if (position == items.size - 1) {
                        container.setBackgroundResource(R.drawable.cell_bottom_black_bg)
                        divider.setVisibility(View.GONE)
                    } else {
                        container.setBackgroundColor(context!!.getColor(R.color.backgroundSecondary))
                        divider.setVisibility(View.VISIBLE)
                    }
                }


            }
            1 -> {
                val premission = holder as RoomViewHolder
                val action = premission.actionButton
                val icon = premission.iconView
                val item = items[position] as ShareDeviceBean
                var d: DeviceSummary? = null
                // Linear search for the device whose fullId matches the share's newId; the first
                // match wins.
                for (device in extra as ArrayList<*>) {
                    if ((device as DeviceSummary).fullId == item.newId) {
                        d = device
                        break
                    }
                }
                if (d != null) {
                    val model = GlobalModelCache.getDeviceModel(d.modelCode)
                    if (model != null) {
                        Glide.with(context!!).checkLoad(model.realImage).placeholder(R.drawable.ic_default_device).into(icon)
                    } else {
                        icon.setImageResource(R.drawable.ic_default_device)
                    }

                    val title = premission.titleText
                    title.setText(if (d.name.length == 0) d.modelName else d.name)
                } else {
                    // clear cancels any pending load on a recycled view, so a stale image does not
                    // land after the default is set.
                    Glide.with(context!!).clear(icon)
                    icon.setImageResource(R.drawable.ic_default_device)
                    premission.titleText.setText("")
                }
                action.setText(LocaleText.getText(StringKey.DEVICE_REVOKE_SHARE))
                var per: String? = null
                // Permissions 1 and 2 get their own labels; 3 and any other value fall back to the
                // view label.
                when (item.permission) {
                    1 -> per = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_MANAGE)
                    2 -> per = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_OPERATE)
                    3 -> per = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW)
                    else -> per = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW)
                }
                premission.detailText.setText(per)

                // Tapping the row passes 0 and tapping the revoke button passes 1 to the same
                // listener class.
                ViewUtils.setOnClick(premission.container, DeviceShareClickListener(this, item, 0))
                ViewUtils.setOnClick(action, DeviceShareClickListener(this, item, 1))
            }
            else -> {
                val type = getItemViewType(position)
                val item = items[position] as UrlData
                val mac = item.mid
                val data = selectedData as UrlData
                // A row is selected only when all four fields match selectedData, the same test
                // findSelectedIndex uses.
                val isSelected: Boolean = mac == data.mid && item.addr == data.addr &&
                    item.port.port == data.port.port && item.port.type == data.port.type
                when (type) {
                    0 -> {
                        val doubleTextHolder = holder as DualTextHolder
                        val textView2 = doubleTextHolder.secondText
                        doubleTextHolder.firstText.setText(item.dname)
                        textView2.setText(item.port.name)
                        textView2.setSelected(isSelected)
                        // The number passed to UrlSelectAction equals this row's view type.
                        ViewUtils.setOnClick(textView2, UrlSelectAction(this, item, 0))
                    }
                    1 -> {
                        val textView = (holder as TitleHolder2).titleText
                        textView.setText(item.port.name)
                        textView.setSelected(isSelected)
                        ViewUtils.setOnClick(textView, UrlSelectAction(this, item, 1))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_device_share, parent, false)
                return ShareDeviceViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_user_room, parent, false)
                return RoomViewHolder(view)
            }
            else -> {
                // It must give DualTextHolder for type 0 and TitleHolder2 otherwise, to match the
                // casts in onBindViewHolder.
                return when (viewType) {
                    0 -> {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_user_name, parent, false)
                        DualTextHolder(view)
                    }
                    1 -> {
                        val view = LayoutInflater.from(context).inflate(R.layout.section_time_pair, parent, false)
                        TitleHolder2(view)
                    }
                    else -> {
                        val view = LayoutInflater.from(context).inflate(R.layout.section_time_pair, parent, false)
                        TitleHolder2(view)
                    }
                }
            }
        }
    }

    /**
     * Returns the first index that matches selectedData on mid, addr, port.port and port.type, or
     * 0 when nothing matches, which looks the same as a match at the first row.
     */
    fun findSelectedIndex(): Int {
        val item = selectedData as UrlData
        var i = 0
        val size = items.size
        while (i < size) {
            val urlData = items[i] as UrlData
            if (urlData.mid == item.mid && urlData.addr == item.addr &&
                urlData.port.port == item.port.port && urlData.port.type == item.port.type
            ) return i
            i++
        }
        return 0
    }
}
