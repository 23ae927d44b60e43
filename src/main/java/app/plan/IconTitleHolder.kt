/*
 * Abstract RecyclerView ViewHolder base for every row holder here; its init runs before any
 * subclass init, so the icon and title are resolved first.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R

abstract class IconTitleHolder(view: View) : ViewHolder(view) {
    val iconView: ImageView
    val titleView: TextView

    init {
        iconView = view.findViewById(R.id.nodeListCoded)
        titleView = view.findViewById(R.id.legendBonus)
    }
}
