/*
 * Shows each entry of list as a minimal row and sends a tap on a row to ActionDispatcher with this
 * adapter and the row position.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import click.ClickUtils
import app.util2.ActionDispatcher
import com.lorrotor.ralnolix.R

class StringListAdapter(
    val context: Context?,
    val list: ArrayList<CharSequence>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ImportantHolder.
        val ih = holder as ImportantHolder
        ih.titleText.setText(list.get(position))
        // The position is captured at bind time, so an insert that is not followed by a rebind
        // leaves the dispatched index stale.
        ClickUtils.setOnClick(ih.itemView, ActionDispatcher(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the root's layout_ attributes.
        val inflate = LayoutInflater.from(context).inflate(R.layout.list_item_minimal, null, false)
        return ImportantHolder(inflate)
    }
}
