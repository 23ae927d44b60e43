/*
 * Shows value choices in a dialog list, reusing a TitleThemeIconHolder stored in each view's tag.
 * Every row shows the ValueBean name. The check icon is visible only when the adapter was built
 * with showCheck and that item is selected.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lorrotor.ralnolix.R

class ValueSelectAdapter(
    val context: Context,
    val items: ArrayList<Any>,
    val showCheck: Boolean
) : BaseAdapter() {
    override fun getCount(): Int = items.size

    /**
     * Every element must be a ValueBean, or this cast throws ClassCastException.
     */
    override fun getItem(position: Int): Any = items[position] as ValueBean

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val context = context
        var convertView = view
        val holder = if (convertView == null) {
            val inflated = LayoutInflater.from(context).inflate(R.layout.dialog_icon_text_item, null, false)
            convertView = inflated
            TitleThemeIconHolder(inflated).also { holder ->
                inflated.tag = holder
            }
        } else {
            convertView.tag as TitleThemeIconHolder
        }
        val holder2 = holder
        val checkIcon = holder2.iconView
        val item = items[position] as ValueBean
        holder2.titleView.text = item.name
        // The check icon is set on every bind so recycled rows drop it. INVISIBLE keeps its space,
        // so titles do not shift between checked and unchecked rows.
        if (showCheck && item.selected) {
            checkIcon.visibility = View.VISIBLE
        } else {
            checkIcon.visibility = View.INVISIBLE
        }
        return convertView!!
    }
}
