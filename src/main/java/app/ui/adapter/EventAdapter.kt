package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.device2.EventTypes
import app.text2.PopupMenuClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.EventBean

/**
 * Event log rows (ListView): event name, the device it came from when [showDevice], and the time.
 * Tapping a row hands its time text and name to [listener].
 */
class EventAdapter(val context: Context, var items: ArrayList<EventBean>, val showDevice: Boolean) : BaseAdapter() {

    var listener: InputListener? = null

    @JvmName("replaceItems")
    fun setItems(list: ArrayList<EventBean>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_event, parent, false).also { it.tag = PlanDetailHolder(it) }
        val holder = view.tag as PlanDetailHolder
        val event = items[position]
        holder.title.text = EventTypes.getEventTypeList().firstOrNull { it.code == event.code }?.title ?: event.code.toString()
        holder.subtitle.text = event.subDeviceName
        holder.subtitle.visibility = if (showDevice) View.VISIBLE else View.GONE
        holder.summary.text = event.getTimeStr()
        // The last row draws no divider under it.
        holder.bottomLine.visibility = if (position == items.size - 1) View.INVISIBLE else View.VISIBLE
        holder.container.setOnClickListener(PopupMenuClickListener(2, this, holder))
        return view
    }
}
