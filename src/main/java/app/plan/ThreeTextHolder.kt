/*
 * Module-internal row holder exposing three text views beside the base icon and title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

internal class ThreeTextHolder(view: View) : IconTitleHolder(view) {
    val labelView: TextView
    val slotView: TextView
    val detailView: TextView

    /**
     * The row layout also needs ImageViews under contactPhoto, historyPhoto and timeSlotV, since
     * each is looked up and typed here.
     */
    init {
        labelView = view.findViewById(R.id.callsignLabel)
        val imgNodeHost: ImageView = view.findViewById(R.id.contactPhoto)
        slotView = view.findViewById(R.id.colName)
        val imgWebpage: ImageView = view.findViewById(R.id.historyPhoto)
        detailView = view.findViewById(R.id.slotFreq)
        val imgTrophy: ImageView = view.findViewById(R.id.timeSlotV)
    }
}
