/*
 * Row holder adding one text view to the base icon and title.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class SingleTextHolder(view: View) : IconTitleHolder(view) {
    val singleText: TextView

    init {
        singleText = view.findViewById(R.id.talkUntil)
    }
}
