/*
 * Backs a home-picker list in which the row whose hid equals the stored current home id shows a
 * check icon. That row also has its container and name marked selected. Rows are recycled through
 * a HomeListViewHolder kept in the view's tag, and the homes list is read in place rather than
 * copied.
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

class HomeListAdapter(
    private val context: Context,
    private val homes: ArrayList<Home>
) : BaseAdapter() {
    /**
     * The preference key is built from Business.SHARE_TARGET and Business.UID, with an
     * empty-string default, the same scheme HomeAdapter uses.
     */
    private val currentHomeSetting =
        Preference(Business.SHARE_TARGET + "-current_home_" + Business.UID, "")
    private val currentHomeId: String? by currentHomeSetting

    override fun getCount(): Int = homes.size
    override fun getItem(position: Int): Any = homes[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: HomeListViewHolder
        // A recycled row must already carry a HomeListViewHolder tag, or the cast throws.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_list, null)
            holder = HomeListViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as HomeListViewHolder
        }

        val container = holder.container
        val checkIcon = holder.checkIcon
        val nameView = holder.nameView
        val home = homes[position]
        // All three states are written in both branches because a recycled row keeps the check,
        // selection and visibility of its previous home.
        if (home.hid == currentHomeId) {
            checkIcon.visibility = View.VISIBLE
            container.isSelected = true
            nameView.isSelected = true
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so unchecked rows
            // keep the same layout as the checked one.
            checkIcon.visibility = View.INVISIBLE
            container.isSelected = false
            nameView.isSelected = false
        }
        nameView.text = home.homeName
        return view
    }
}
