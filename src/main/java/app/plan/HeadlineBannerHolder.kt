/*
 * Row holder adding a headline, a banner image and two lower text views to the base icon and
 * title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class HeadlineBannerHolder(view: View) : IconTitleHolder(view) {
    val headlineView: TextView
    val bannerView: ImageView
    val footerView: TextView
    val subfooterView: TextView

    /**
     * Each result goes into a non-null type, so a layout lacking any of these ids, or using
     * another widget class under one, throws here instead of at bind time.
     */
    init {
        val topRow: LinearLayout = view.findViewById(R.id.socRow)
        headlineView = view.findViewById(R.id.depTitle)
        bannerView = view.findViewById(R.id.depImage)
        val midRow: LinearLayout = view.findViewById(R.id.signParty)
        footerView = view.findViewById(R.id.colName)
        val footerIcon: ImageView = view.findViewById(R.id.historyPhoto)
        val bottomRow: LinearLayout = view.findViewById(R.id.delayRow)
        subfooterView = view.findViewById(R.id.deviceStatus)
        val subfooterIcon: ImageView = view.findViewById(R.id.deviceSettings)
    }
}
