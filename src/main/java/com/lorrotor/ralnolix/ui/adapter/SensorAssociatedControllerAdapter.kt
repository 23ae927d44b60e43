/*
 * Shows each string in items as a one-line row. A row is inflated once and holds a TitleItemHolder
 * in its tag, and that holder is reused when the row is recycled.
 */
package com.lorrotor.ralnolix.ui.adapter

import app.ui.adapter.TitleItemHolder
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class SensorAssociatedControllerAdapter(val context: Context) : BaseAdapter() {
    /**
     * Mutable backing list read by position. After changing it, call notifyDataSetChanged before
     * the rows show the new content.
     */
    val items: ArrayList<String> = ArrayList()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: TitleItemHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                .inflate(2131493196, null)
            holder = TitleItemHolder().apply {
                titleText = convertView.findViewById<TextView>(2131298194)
            }
            convertView.setTag(holder)
        } else {
            // A recycled view must come from this adapter and carry a TitleItemHolder, or this
            // cast throws ClassCastException.
            holder = convertView.getTag() as TitleItemHolder
        }
        // The title is set on every bind, new or recycled, so a reused row never shows an old
        // string.
        holder.titleText.text = items.get(position)
        return convertView
    }
}
