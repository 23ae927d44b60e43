/*
 * Parses the hex string param into nine numbered slots, each holding a sub-device panel or null,
 * and binds them to rows of a list view. loadPanels runs from init and clears panels first, so
 * calling it again after param changes rebuilds the slots without duplicating them. getView draws
 * each slot as either a filled row or an empty row, and both kinds forward taps to
 * PanelClickListener, which reports to listener only while editMode is true. Because getView reads
 * editMode, changing it shows or hides delete icons only after the rows are redrawn.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.action.ActionDispatcher
import click.ClickUtils
import app.util2.Logger2
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControlCenterSubPanel

/**
 * type selects the layout of param: 0 reads four hex characters per slot and 1 reads two; any
 * other value leaves panels empty. MID is passed unchanged to every sub-device lookup.
 */
class ControlCenterSettingsAdapter(val context: Context?, val type: Int, val MID: String, var param: String) : BaseAdapter() {
    val logTag = ControlCenterSettingsAdapter::class.java.simpleName
    var editMode: Boolean = false
    var listener: PanelListener? = null

    /**
     * Holds nine slots after a load when param is long enough for its type, and none when it is
     * too short, so the list is then blank.
     */
    val panels = ArrayList<ControlCenterSubPanel>()

    init {
        loadPanels()
    }

    fun loadPanels() {
        var index: Int
        var sumNo: Int
        var typeNo: Int
        panels.clear()
        if (type == 0) {
            // Nine slots of two hex bytes each: sub-device number, then its type
            if (param.length >= 36) {
                // Only the first 36 characters are read, and anything after them is ignored.
                index = 0
                while (index < 9) {
                    try {
                        // Slot index i reads characters 4i..4i+1 as the number and 4i+2..4i+3 as
                        // the type. For example, a param beginning "0A02" gives slot 1 the number
                        // 10 and the type 2.
                        sumNo = param.substring(index * 4, (index * 4) + 2).toInt(16)
                        typeNo = param.substring((index * 4) + 2, (index * 4) + 4).toInt(16)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        // A non-hex pair sets both values to 0, which the range check below turns
                        // into an empty slot, so one bad pair does not stop the loop.
                        sumNo = 0
                        typeNo = 0
                    }
                    // A number outside 1..40 or a zero type gives a null panel, which is shown as
                    // an empty slot.
                    val panel = if (sumNo in 1 until 41 && typeNo > 0) Business.getSubDevicePanel(Business.deviceList, MID, sumNo, typeNo, 1) else null
                    // ++index both advances the loop and gives each slot a 1-based position from 1
                    // to 9, which is the number used for its icon.
                    panels.add(ControlCenterSubPanel(++index, panel))
                }
            }
        } else if (type == 1 && param.length >= 18) {
            // Nine slots of one hex byte each: sub-device number
            index = 0
            while (index < 9) {
                try {
                    // Slot index i reads characters 2i..2i+1; for example, index 3 reads
                    // characters 6 and 7.
                    sumNo = param.substring(index * 2, (index * 2) + 2).toInt(16)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    sumNo = 0
                }
                // This format carries no type, so the lookup always uses the type 1.
                val panel = if (sumNo in 1 until 41) Business.getSubDevicePanel(Business.deviceList, MID, sumNo, 1, 1) else null
                panels.add(ControlCenterSubPanel(++index, panel))
            }
        }
        Logger2.logError(logTag, panels.toString())
    }

    override fun getCount() = panels.size

    override fun getItem(position: Int): Any = panels[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * A recycled row keeps the ViewHolder stored in its tag, so the child views are looked up only
     * once for each inflated row.
     */
    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (v == null) {
            val cv = ViewUtils.inflateView(context!!, R.layout.list_item_device_panel_layout, null, false, "inflate(...)")
            val vh = ViewHolder(cv)
            cv.setTag(vh)
            view = cv
            holder = vh
        } else {
            view = v
            val tag = v.getTag()
            holder = tag as ViewHolder
        }
        val delIcon = holder.deleteIcon
        val emptyLayout = holder.emptyLayout
        val contentLayout = holder.contentLayout
        val p = panels.get(position)
        if (p.panel != null) {
            contentLayout.setVisibility(View.VISIBLE)
            emptyLayout.setVisibility(View.GONE)
            // The delete icon appears only on filled slots, and only in edit mode.
            delIcon.setVisibility(if (editMode) View.VISIBLE else View.GONE)
            // The icon is found by name, so slot 3 loads the mipmap img_position_3. getIdentifier
            // returns 0 when no resource has that name.
            val positionIconId = context!!.resources.getIdentifier("img_position_" + p.position, "mipmap", context.packageName)
            holder.positionIcon.setImageResource(positionIconId)
            val nameText = holder.nameText
            val panel = p.panel
            nameText.setText(if (panel != null) panel.getDisplayName(true) else null)
            // The delete action receives the row position and this adapter.
            ClickUtils.setOnClick(delIcon, ActionDispatcher(position, 23, this))
            // Filled rows pass mode 0 and empty rows pass mode 1.
            ClickUtils.setOnClick(contentLayout, PanelClickListener(this, p, 0))
        } else {
            contentLayout.setVisibility(View.GONE)
            emptyLayout.setVisibility(View.VISIBLE)
            delIcon.setVisibility(View.GONE)
            val positionIconId = context!!.resources.getIdentifier("img_position_" + p.position, "mipmap", context.packageName)
            holder.emptyIcon.setImageResource(positionIconId)
            ClickUtils.setOnClick(emptyLayout, PanelClickListener(this, p, 1))
        }
        return view
    }

    /**
     * Caches the six child views of a row so that getView does not search for them on every bind.
     */
    class ViewHolder(view: View) {
        val contentLayout: LinearLayout
        val positionIcon: ImageView
        val nameText: TextView
        val emptyLayout: RelativeLayout
        val emptyIcon: ImageView
        val deleteIcon: ImageView

        init {
            contentLayout = view.findViewById(R.id.layoutPanelContent)
            positionIcon = view.findViewById(R.id.ivPosition)
            nameText = view.findViewById(R.id.tvTitle)
            emptyLayout = view.findViewById(R.id.layoutEmpty)
            emptyIcon = view.findViewById(R.id.ivEmpty)
            deleteIcon = view.findViewById(R.id.ivDelete)
        }
    }
}
