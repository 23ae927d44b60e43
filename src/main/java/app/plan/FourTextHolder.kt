/*
 * Row holder adding four text views to the base icon and title; their ids are the text cells of
 * ContainerRowHolder and LabelRowHolder, without the container.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class FourTextHolder(view: View) : IconTitleHolder(view) {
    val firstView: TextView
    val secondView: TextView
    val thirdView: TextView
    val fourthView: TextView

    init {
        firstView = view.findViewById(R.id.sessionCallsign)
        secondView = view.findViewById(R.id.sessionClass)
        thirdView = view.findViewById(R.id.clubName)
        fourthView = view.findViewById(R.id.from)
    }
}
