/*
 * Shows the SubDevice entries in the mutable devices list, one row each, labelled with the model
 * and then the did in parentheses. getView inflates a row only when no recycled view is given,
 * stores a TitleOnlyHolder in the view's tag, and reuses that holder afterwards. Because of this,
 * view lookups and icon tinting happen once per inflated row, and each bind only updates the
 * title.
 */
package com.lorrotor.ralnolix.ui.adapter

import com.lorrotor.ralnolix.R

import app.ui.adapter.TitleOnlyHolder
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.bean.SubDevice
import theme.ThemeResolver

class AddChildAdapter(val context: Context) : BaseAdapter() {
    /**
     * Backing list read by getCount, getItem and getView. Callers change it directly and then need
     * notifyDataSetChanged before the list redraws.
     */
    val devices: ArrayList<SubDevice> = ArrayList()

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Row ids are plain positions, so an id does not stay with a device when the list is
        // reordered.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: TitleOnlyHolder
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // row's root.
            convertView = LayoutInflater.from(context).inflate(2131493215, null)
            holder = TitleOnlyHolder().apply {
                titleText = convertView.findViewById<TextView>(2131298194)
                val iconView = convertView.findViewById<ImageView>(2131296881)
                // Tint the icon with the color resolved from the theme attribute
                val value = TypedValue()
                // The resolve call fills value, and the color is then looked up through
                // value.resourceId. The tint is set once here and kept for every later reuse of
                // this row.
                val color = ThemeResolver.resolveAttr(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
                iconView.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
            }
            convertView.setTag(holder)
        } else {
            // A reused row keeps the views and tint set at inflation, so only the title below is
            // rewritten.
            holder = convertView.getTag() as TitleOnlyHolder
        }
        val device = devices.get(position)
        // Example: model "A1" and did "42" give "A1(42)", with no space before the parenthesis.
        holder.titleText.text = device.model + "(" + device.did + ")"
        return convertView
    }
}
