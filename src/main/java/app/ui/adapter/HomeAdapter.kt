/*
 * Backs a list of homes with one row per Home. It marks the row whose hid equals the stored
 * current home id and hides the divider under the last row. Rows are recycled through the view's
 * tag, which holds a HomeViewHolder.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.util2.Preference
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home

class HomeAdapter(
    private val context: Context,
    var homes: List<Home>
) : BaseAdapter() {
    /**
     * The preference key joins Business.SHARE_TARGET and Business.UID, so each combination of the
     * two has its own stored current home id.
     */
    private val currentHomeSetting =
        Preference(Business.SHARE_TARGET + "-current_home_" + Business.UID, "")
    private val currentHomeId: String? by currentHomeSetting

    override fun getCount(): Int = homes.size
    override fun getItem(position: Int): Any = homes[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: HomeViewHolder
        // A fresh row is inflated without a parent and gets its holder stored in the tag. A
        // recycled row must already carry a HomeViewHolder tag, or the cast throws.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home, null)
            holder = HomeViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as HomeViewHolder
        }

        val lineView = holder.divider
        val imageView = holder.iconView
        val home = homes[position]
        holder.titleView.text = home.homeName
        // isSelected is written in both branches because a recycled view still holds the state of
        // the home it showed before.
        if (home.hid == currentHomeId) {
            imageView.isSelected = true
        } else {
            imageView.isSelected = false
        }

        // Only the last row hides its divider. With 3 homes, position 2 is GONE and positions 0
        // and 1 are VISIBLE.
        if (position == homes.size - 1) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }

        return view
    }
}
