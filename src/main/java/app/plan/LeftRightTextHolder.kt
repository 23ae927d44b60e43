/*
 * Row holder adding a left and a right text view to the base icon and title, reading
 * KeyValueHolder's ids.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class LeftRightTextHolder(view: View) : IconTitleHolder(view) {
    val leftText: TextView
    val rightText: TextView

    init {
        leftText = view.findViewById(R.id.clubName)
        rightText = view.findViewById(R.id.from)
    }
}
