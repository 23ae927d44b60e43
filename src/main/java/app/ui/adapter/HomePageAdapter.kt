/*
 * Lists homes in a BaseAdapter. Each row shows the home name and an icon that is visible only for
 * the home whose hid equals the current home id stored in a Preference. The preference key joins
 * Business.SHARE_TARGET, "-current_home_" and Business.UID and defaults to "", so no home is
 * marked until an id has been stored.
 */
package app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.util2.Preference
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import theme.ThemeResolver

class HomePageAdapter(
    private val context: Context,
    private val homes: ArrayList<Home>,
) : BaseAdapter() {

    /**
     * The key is built once, when the adapter is created, so a later change of Business.UID does
     * not reach this instance.
     */
    private val currentHomePref = Preference(
        Business.SHARE_TARGET + "-current_home_" + Business.UID,
        "",
    )
    /**
     * Delegated to currentHomePref, so each read in getView goes through that Preference's
     * getValue.
     */
    private var currentHomeId by currentHomePref
    private var textColors: ColorStateList? = null

    override fun getCount(): Int {
        return homes.size
    }

    override fun getItem(position: Int): Any {
        return homes[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ImageLabelHolder
        if (convertView == null) {
            // Inflating with a null parent ignores the layout parameters of the row's root
            // element. The icon tint below is set only for new views, and recycled rows keep it.
            view = LayoutInflater.from(context).inflate(R.layout.item_home_page, null)
            viewHolder = ImageLabelHolder()
            viewHolder.iconImage = view.findViewById(R.id.image)
            viewHolder.labelText = view.findViewById(R.id.text)
            viewHolder.iconImage = view.findViewById(R.id.image)
            viewHolder.labelText = view.findViewById(R.id.text)
            // Tint the icon with the color resolved from the theme attribute
            val typedValue = TypedValue()
            val color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, typedValue, true)
                .getColor(typedValue.resourceId)
            viewHolder.iconImage.setColorFilter(
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            )
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ImageLabelHolder
        }
        if (textColors == null) {
            textColors = viewHolder.labelText.textColors
        }
        val home = homes[position]
        if (home.hid == currentHomeId) {
            viewHolder.iconImage.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so home names stay aligned across
            // rows.
            viewHolder.iconImage.visibility = View.INVISIBLE
        }
        viewHolder.labelText.text = home.homeName
        return view
    }
}
