/*
 * Row holder adding a LinearLayout wrapper, a badge image and three text views to the base icon
 * and title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class IconTextRowHolder(view: View) : IconTitleHolder(view) {
    val wrapper: LinearLayout
    val badgeImage: ImageView
    val textOne: TextView
    val textTwo: TextView
    val textThree: TextView

    /**
     * The last two ids are the ones KeyValueHolder and LeftRightTextHolder read.
     */
    init {
        wrapper = view.findViewById(R.id.siteInfo)
        badgeImage = view.findViewById(R.id.siteBadge)
        textOne = view.findViewById(R.id.logSubMode)
        textTwo = view.findViewById(R.id.clubName)
        textThree = view.findViewById(R.id.from)
    }
}
