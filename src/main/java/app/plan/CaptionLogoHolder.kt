/*
 * Holds one list row's views for a RecyclerView adapter, adding a caption and subcaption text and
 * two images to the base icon and title; each is looked up once, here, so binding can reuse it.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class CaptionLogoHolder(view: View) : IconTitleHolder(view) {
    val captionText: TextView
    val logoImage: ImageView
    val subCaption: TextView
    val markerImage: ImageView

    init {
        val topRow: LinearLayout = view.findViewById(R.id.signParty)
        captionText = view.findViewById(R.id.colName)
        logoImage = view.findViewById(R.id.historyPhoto)
        val bottomRow: LinearLayout = view.findViewById(R.id.delayRow)
        subCaption = view.findViewById(R.id.deviceStatus)
        markerImage = view.findViewById(R.id.deviceSettings)
    }
}
