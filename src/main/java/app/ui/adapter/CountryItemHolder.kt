package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

/**
 * Holder for a country/region list item.  Holds references to the title,
 * icon and divider views of the item layout.
 */
class CountryItemHolder(itemView: View) {
    /** TextView displaying the country/region name. */
    val titleView: TextView = itemView.findViewById(R.id.item_country_title)

    /** Icon view of the item. */
    val iconView: ImageView = itemView.findViewById(R.id.item_country_icon)

    /** View used as a divider between country/region items. */
    val dividerView: View? = itemView.findViewById(R.id.item_country_divider)
}
