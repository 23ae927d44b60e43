/*
 * Module-internal row holder that adds three text views and three image views to the base icon and
 * title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

internal class DualImageHolder(view: View) : IconTitleHolder(view) {
    val nameView: TextView
    val queueView: ImageView
    val placeView: TextView
    val photoView: ImageView
    val stateView: TextView
    val actionView: ImageView

    /**
     * The first four ids match CaptionLogoHolder's lookups, while stateText and actionIcon are
     * read only here.
     */
    init {
        nameView = view.findViewById(R.id.colName)
        queueView = view.findViewById(R.id.historyPhoto)
        placeView = view.findViewById(R.id.deviceStatus)
        photoView = view.findViewById(R.id.deviceSettings)
        stateView = view.findViewById(R.id.stateText)
        actionView = view.findViewById(R.id.actionIcon)
    }
}
