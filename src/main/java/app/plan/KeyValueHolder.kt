/*
 * Row holder adding two text views to the base icon and title, on the same ids as
 * LeftRightTextHolder.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class KeyValueHolder(view: View) : IconTitleHolder(view) {
    val keyText: TextView
    val valueText: TextView

    init {
        keyText = view.findViewById(R.id.clubName)
        valueText = view.findViewById(R.id.from)
    }
}
