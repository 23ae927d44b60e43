/*
 * Row holder that adds a LinearLayout container and four text cells to the base icon and title.
 */
package app.plan

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class ContainerRowHolder(view: View) : IconTitleHolder(view) {
    val containerView: LinearLayout
    val cellOne: TextView
    val cellTwo: TextView
    val cellThree: TextView
    val cellFour: TextView

    /**
     * These are the same ids as LabelRowHolder's, so one row layout can serve either holder.
     */
    init {
        containerView = view.findViewById(R.id.snagInfo)
        cellOne = view.findViewById(R.id.sessionCallsign)
        cellTwo = view.findViewById(R.id.sessionClass)
        cellThree = view.findViewById(R.id.clubName)
        cellFour = view.findViewById(R.id.from)
    }
}
