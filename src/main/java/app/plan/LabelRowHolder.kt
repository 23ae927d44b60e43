/*
 * Row holder adding a LinearLayout and four labels to the base icon and title.
 */
package app.plan

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

class LabelRowHolder(view: View) : IconTitleHolder(view) {
    val rowLayout: LinearLayout
    val labelA: TextView
    val labelB: TextView
    val labelC: TextView
    val labelD: TextView

    /**
     * These are the same five ids, in the same order, as ContainerRowHolder's, so one row layout
     * satisfies both.
     */
    init {
        rowLayout = view.findViewById(R.id.snagInfo)
        labelA = view.findViewById(R.id.sessionCallsign)
        labelB = view.findViewById(R.id.sessionClass)
        labelC = view.findViewById(R.id.clubName)
        labelD = view.findViewById(R.id.from)
    }
}
